/*
 * Wraps an abstract HTTP transport in Bolts tasks. A subclass implements the protected get/post,
 * which must complete the given TaskCompletionSource; the public final get/post create that source
 * and chain a continuation on Task.BACKGROUND_EXECUTOR that logs through TaskUtils.hasErrors and
 * rethrows any fault. Callers therefore get a task that stays faulted on failure and otherwise
 * carries the result.
 */
package com.renleren.common;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.renleren.common.utils.TaskUtils;

public abstract class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();

    protected abstract <T> void get(String url, Class<T> clazz, TaskCompletionSource<T> tcs);

    public abstract <T> Task<T> load(String url, Class<T> clazz);

    protected abstract <T> void post(String url, Object postData, Class<T> clazz, TaskCompletionSource<T> tcs);

    public final <T> Task<T> get(String url, Class<T> clazz) {
        return get(url, clazz, true);
    }

    /**
     * With printErrors false nothing is logged, but a failure still reaches the caller through the
     * rethrow below.
     */
    public final <T> Task<T> get(final String url, Class<T> clazz, final boolean printErrors) {
        // Square brackets are not valid in URLs, so they are percent-encoded
        final String cleanUrl = url.replaceAll("\\[", "%5B").replaceAll("]", "%5D");
        final TaskCompletionSource<T> tcs = new TaskCompletionSource();
        get(cleanUrl, clazz, tcs);
        return tcs.getTask().continueWith(new Continuation<T, T>() {
            @Override
            public T then(Task<T> task) throws Exception {
                if (printErrors) {
                    TaskUtils.hasErrors(ApiClient.TAG, "Error while fetching " + cleanUrl, task);
                }
                // Rethrowing inside continueWith makes the returned task fault with the same
                // exception; without it the error would be swallowed and the caller would see a
                // successful task.
                if (task.isFaulted()) {
                    throw task.getError();
                }
                return (T) task.getResult();
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    public final <T> Task<T> post(final String url, Object object, Class<T> clazz) {
        final TaskCompletionSource<T> tcs = new TaskCompletionSource<>();
        post(url, object, clazz, tcs);
        return tcs.getTask().continueWith(new Continuation<T, T>() {
            @Override
            public T then(Task<T> task) throws Exception {
                Exception ve = task.getError();
                // A ServerError exposes the HTTP status, so the log message can include it, for
                // example "Error 500 while fetching <url>"; any other error, or none, uses the
                // plain message.
                if (ve == null || !(ve instanceof ServerError)) {
                    TaskUtils.hasErrors(ApiClient.TAG, "Error while fetching " + url, task);
                } else {
                    NetworkResponse r = ((ServerError) ve).networkResponse;
                    TaskUtils.hasErrors(ApiClient.TAG, String.format("Error %s while fetching %s", Integer.valueOf(r.statusCode), url), task);
                }
                if (task.isFaulted()) {
                    throw ve;
                }
                return (T) task.getResult();
            }
        }, Task.BACKGROUND_EXECUTOR);
    }
}
