/*
 * Single-row key/value store in the "metadata" table: all values live in one JSON string column,
 * which is parsed lazily into a JSONObject. getMetadata loads or creates the row once and caches
 * it, and it also sets the static DAO that put writes through. Because the constructor is private,
 * callers obtain instances from getMetadata, so the DAO is already set when put runs.
 */
package pt.beware.RouteCore;

import com.renleren.common.utils.Log;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "metadata")
@SuppressWarnings("UnusedDeclaration")
public class Metadata extends BaseDaoEnabled {

    private static final String TAG = Metadata.class.getSimpleName();

    @DatabaseField(id = true)
    int id = 1;

    @DatabaseField
    private String vars = null;

    private JSONObject jsonvars;

    private static Metadata instance = null;

    public synchronized static Metadata getMetadata() {
        if (instance == null) {
            metadataDao = DatabaseHelper.getMetadataDao();
            // If the table has any row, the first one returned is reused. Otherwise a new row with
            // id 1 is created.
            if (metadataDao.countOf() > 0) {
                instance = metadataDao.queryForAll().get(0);
            } else {
                instance = metadataDao.createIfNotExists(new Metadata());
            }
        }
        return instance;
    }

    private Metadata() {
    }

    private static RuntimeExceptionDao<Metadata, Integer> metadataDao;

    @SuppressWarnings({"UnusedDeclaration", "SynchronizedMethod"})
    public synchronized void put(String key, Object value) {
        try {
            getJsonVars().put(key, value);
            // Each put serializes the whole object again and writes the row at once, so every key
            // costs one full update.
            vars = jsonvars.toString();
            metadataDao.update(this);
        } catch (JSONException e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public synchronized Object get(String key) {
        // A missing key yields null from opt rather than an exception.
        return getJsonVars().opt(key);
    }

    private JSONObject getJsonVars() {
        if (jsonvars == null) {
            try {
                if (vars == null) {
                    jsonvars = new JSONObject();
                } else {
                    jsonvars = new JSONObject(vars);
                }
            } catch (JSONException e) {
                jsonvars = new JSONObject();
            }
        }
        return jsonvars;
    }
}
