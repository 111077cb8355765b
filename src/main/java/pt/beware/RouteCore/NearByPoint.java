/*
 * A Point stored in the "NearByPoints" table. Points are read from JSON and normalized by
 * afterDeserialization, which copies the JSON-only codes and coordinates into the inherited Point
 * fields and builds the gallery list. NearPointsData holds a batch plus translations and runs that
 * step on each point. Static getters query the table through the DAO from DatabaseHelper.
 */
package pt.beware.RouteCore;

import android.support.annotation.Nullable;

import com.renleren.common.extensions.StringExtensions;
import com.renleren.common.utils.JSONDeserializable;
import com.renleren.common.utils.Log;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import pt.beware.common.TranslationsJSON;

@DatabaseTable(tableName = "NearByPoints")
@SuppressWarnings("UnusedDeclaration")
public class NearByPoint extends Point implements JSONDeserializable {

    public static final String TABLE_NAME = "NearByPoints";
    private static final String TAG = NearByPoint.class.getSimpleName();

    protected String nameCode;

    private String descriptionCode;

    @DatabaseField
    private String subTypeMultimedia;

    @DatabaseField
    private String subType;

    /**
     * JSON shape of one multimedia entry: a file value plus an optional default flag.
     */
    static class ShittyMultimedias {
        String Multimedia;

        @Deprecated
        @Nullable
        Boolean IsDefault;

        @Deprecated
        public boolean isDefault() {
            // A missing flag counts as not default.
            return IsDefault != null && IsDefault;
        }
    }

    @SerializedName("multimedias")
    private List<ShittyMultimedias> shittyMultimediasList;

    public static class NearPointsData implements JSONDeserializable {
        public List<NearByPoint> points;
        public TranslationsJSON translations;

        @Override
        public void afterDeserialization() {
            for (NearByPoint p : points) {
                p.afterDeserialization();
            }
        }
    }

    private double latitude;
    private double longitude;

    @Override
    public void afterDeserialization() {
        code_name = nameCode;
        code_description = descriptionCode;
        transformMultimedias();
        lat = latitude;
        lng = longitude;
    }

    private void transformMultimedias() {
        ArrayList<String> list = new ArrayList<>();
        // shittyMultimediasList must be non-null here. Default entries are inserted at index 0, so
        // the last default seen comes first: [a, b*, c, d*] with * marking defaults builds [a],
        // then [b,a], [b,a,c] and finally [d,b,a,c].
        for (ShittyMultimedias sm : shittyMultimediasList) {
            if (sm.isDefault()) {
                list.add(0, sm.Multimedia);
            } else {
                list.add(sm.Multimedia);
            }
        }
        Log.d(TAG, "Transform multimedias galleryUrls: " + list);
        // Replaces any existing "gallery" entry rather than merging with it.
        getMultimedia().put("gallery", list);
    }

    @Override
    public String getSubTypeMultimedia() {
        return subTypeMultimedia;
    }

    public String getSubType() {
        return subType;
    }

    // GETTERS

    public static List<NearByPoint> getAll() {
        return DatabaseHelper.getNearbyPointsDao().queryForAll();
    }

    public static NearByPoint getById(int id) {
        return DatabaseHelper.getNearbyPointsDao().queryForId(id);
    }

    public static long count() {
        return DatabaseHelper.getNearbyPointsDao().countOf();
    }

    @Override
    public String toString() {
        // The description is shortened with abbreviate at a limit of 100 to keep log output
        // compact.
        return this.getClass().getSimpleName() + "[name=" + getName() + ", descr=" + StringExtensions.abbreviate(getDescription(), 100) + "]";
    }
}
