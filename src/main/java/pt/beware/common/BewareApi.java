/*
 * Builds request URLs for a JSON protocol endpoint and passes them to ApiClient, which returns
 * Bolts tasks. setup stores the base URL, customer id and app id, and caches an identification
 * string built from the customer id and app id. The get and post variants differ only in how much
 * of the URL they build: with the identification string, without it, or not at all. ServerType
 * makes the base URL from the static host fields plus ENDPOINT, so those fields have to be
 * assigned before getURL is called.
 */
package pt.beware.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import bolts.Task;

import com.renleren.common.ApiClient;
import com.renleren.common.utils.Log;

import java.util.regex.Pattern;

import junit.framework.Assert;

/**
 * Beware API Client
 */
public class BewareApi {
    /**
     * Static host values read by ServerType; concatenating a field that was never assigned gives
     * the text "null" in the URL.
     */
    public static String URL_STAGING;
    public static String URL_PRODUCTION;
    public static String ENDPOINT = "/handlers/JsonProtocolHandler.ashx";
    protected final String TAG = getClass().getSimpleName();
    public static final Pattern spacePattern = Pattern.compile(" ");
    public final ApiClient client;
    protected ServerType server;
    protected String mUrl;
    protected String mCustomerId;
    protected int mAppId;
    protected String mAppIdParameters;

    public BewareApi(ApiClient client) {
        this.client = client;
    }

    /**
     * Copies the client and setup values from another instance and builds the identification
     * parameters again from them.
     */
    public <T extends BewareApi> BewareApi(final T src) {
        this.client = src.client;
        this.setup(src.mUrl, src.mCustomerId, src.mAppId, src.server);
    }

    public PushNotificationApi getPushNotificationAPI() {
        return new PushNotificationApi(this);
    }

    public void setCustomerId(final String customerId) {
        this.mCustomerId = customerId;
        // The appended string uses mCustomerId, so it has to be rebuilt whenever the customer id
        // changes.
        mAppIdParameters = getIdentificationParameters(mAppId);
    }

    public void setup(final String url, final String customerId, final int appId, final ServerType server) {
        this.server = server;
        this.mUrl = url;
        this.mCustomerId = customerId;
        this.mAppId = appId;
        // Cached here and rebuilt by setCustomerId, so request URLs follow the current customer id
        // and app id.
        mAppIdParameters = getIdentificationParameters(mAppId);

        Log.put(TAG, "Server", mUrl);
        Log.put(TAG, "Params", mAppIdParameters);
    }

    public void setAppId(int appId) {
        // Goes through setup, so the identification parameters are rebuilt and the server and
        // parameters are logged again.
        setup(this.mUrl, this.mCustomerId, appId, this.server);
    }

    public String getAppIdParameters() {
        return mAppIdParameters;
    }

    @NonNull
    public String getIdentificationParameters(final int appId) {
        // For example, appId 5 and customer "c1" give "applicationId=5;customerId=c1;".
        return "applicationId=" + appId + ";customerId=" + mCustomerId + ";";
    }

    public int getAppId() {
        return mAppId;
    }

    public void setup(@NonNull ServerType serverType, @NonNull String customerId, final int appId) {
        setup(serverType.getURL(), customerId, appId, serverType);
    }

    public void setServer(@NonNull ServerType serverType) {
        server = serverType;
        // Changes only the base URL; the cached identification parameters do not depend on it.
        mUrl = serverType.getURL();
    }

    public void setUseProdServer(final boolean use) {
        server = ServerType.isProd(use);
        mUrl = server.getURL();
    }

    public String getUrlWithIds(@NonNull String parameters) {
        return getUrlWithIds(parameters, null);
    }

    public ServerType getServer() {
        return server;
    }

    public String getUrlWithIds(@NonNull String parameters, @Nullable Integer appId) {
        // A non-null appId replaces only the application id in the string and keeps the current
        // customer id; with appId null, parameters "Foo", app 5 and customer "c1", the result is
        // getUrl("Foo;applicationId=5;customerId=c1;").
        return getUrl(parameters + ";" + ((appId != null) ? getIdentificationParameters(appId) : mAppIdParameters));
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUrl(@NonNull String parameters) {
        // Assert throws AssertionFailedError when no server URL has been set or parameters is
        // null.
        Assert.assertNotNull(mUrl);
        Assert.assertNotNull(parameters);
        // "%5B" is the URL-encoded "[" that starts the Request value; only spaces are encoded
        // below, and the other characters are left as they are.
        final String parametersString = "?Request=%5B" + parameters;
        return spacePattern.matcher(mUrl + parametersString).replaceAll("%20");
    }

    public <T> Task<T> get(String parameters, Class<T> c) {
        return client.get(getUrlWithIds(parameters), c);
    }

    public <T> Task<T> get2(String parameters, Class<T> c) {
        return client.get(getUrl(parameters), c);
    }

    public <T> Task<T> get3(String parameters, Class<T> c) {
        // Passes parameters to the client as the full URL, with no base URL and no identification
        // parameters added.
        return client.get(parameters, c);
    }

    public <T> Task<T> get4(String parameters, @Nullable Integer appId, Class<T> c) {
        // Defaults forceUpdate to true; the flag is passed to ApiClient.get without change.
        return get4(parameters, appId, c, true);
    }

    public <T> Task<T> get4(String parameters, @Nullable Integer appId, Class<T> c, boolean forceUpdate) {
        return client.get(getUrlWithIds(parameters, appId), c, forceUpdate);
    }

    public <T> Task<T> post(String parameters, @Nullable Object o, Class<T> c) {
        return client.post(getUrlWithIds(parameters), o, c);
    }

    public <T> Task<T> post2(String parameters, @Nullable Object o, Class<T> c) {
        // Like get2: the base URL and the request prefix are added, but the identification
        // parameters are not.
        return client.post(getUrl(parameters), o, c);
    }

    public <T> Task<T> post3(String parameters, @Nullable Object o, Class<T> c) {
        return client.post(parameters, o, c);
    }

    public <T> Task<T> load(String parameters, Class<T> c) {
        return client.load(parameters, c);
    }

    public enum ServerType {
        PRODUCTION, STAGING;

        public String getHost() {
            return this == STAGING ? URL_STAGING : URL_PRODUCTION;
        }

        public String getURL() {
            switch (this) {
                case STAGING:
                    return URL_STAGING + ENDPOINT;
                default:
                case PRODUCTION:
                    // Any value that is not STAGING falls through to the production URL.
                    return URL_PRODUCTION + ENDPOINT;
            }
        }

        public static ServerType isProd(boolean useProd) {
            return useProd ? PRODUCTION : STAGING;
        }
    }
}
