package com.renleren.common;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.Gson;
import com.renleren.common.utils.JSONDeserializable;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * ApiClient on Volley: the response body is JSON parsed with Gson into the requested class, and a
 * result that is JSONDeserializable gets its afterDeserialization() call. An HTTP error status
 * reaches the task as Volley's error (a ServerError carrying the response, or AuthFailureError
 * for 401/403); no connection gives a NoConnectionError.
 */
public class VolleyApiClient extends ApiClient {

    private static final String CHARSET = "UTF-8";

    private static RequestQueue queue;

    private final Gson gson = new Gson();

    /** One queue for the app, made on the first request. */
    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            // BasicNetwork on HurlStack directly: Volley.newRequestQueue also names Apache's
            // HttpClient, which newer Android versions no longer hold.
            queue = new RequestQueue(new DiskBasedCache(new File(CFApp.getContext().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    @Override
    protected <T> void get(String url, Class<T> clazz, TaskCompletionSource<T> tcs) {
        getQueue().add(new GsonRequest<>(Request.Method.GET, url, null, clazz, tcs));
    }

    /** POST with postData as the JSON body; a null postData sends no body. */
    @Override
    protected <T> void post(String url, Object postData, Class<T> clazz, TaskCompletionSource<T> tcs) {
        final String body = postData != null ? gson.toJson(postData) : null;
        getQueue().add(new GsonRequest<>(Request.Method.POST, url, body, clazz, tcs));
    }

    /** Reads the JSON file of that name from the app's assets, e.g. "translationlabels.json". */
    @Override
    public <T> Task<T> load(final String url, final Class<T> clazz) {
        return Task.callInBackground(() -> {
            try (Reader reader = new InputStreamReader(CFApp.getContext().getAssets().open(url), CHARSET)) {
                return parsed(gson.fromJson(reader, clazz));
            }
        });
    }

    private static <T> T parsed(T result) {
        if (result instanceof JSONDeserializable) ((JSONDeserializable) result).afterDeserialization();
        return result;
    }

    /**
     * A request whose answer is parsed on Volley's network thread and delivered to the task
     * completion source.
     */
    private class GsonRequest<T> extends Request<T> {
        private final String body;
        private final Class<T> clazz;
        private final TaskCompletionSource<T> tcs;

        GsonRequest(int method, String url, String body, Class<T> clazz, TaskCompletionSource<T> tcs) {
            super(method, url, tcs::setError);
            this.body = body;
            this.clazz = clazz;
            this.tcs = tcs;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=" + CHARSET;
        }

        @Override
        public byte[] getBody() {
            return body != null ? body.getBytes(Charset.forName(CHARSET)) : null;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                final String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
                // A Void request has no result to parse, whatever the body holds.
                final T result = clazz == Void.class ? null : parsed(gson.fromJson(json, clazz));
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | RuntimeException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            tcs.setResult(response);
        }
    }
}
