/*
 * Registers a device push token with the server and, when asked, keeps the result in a hidden file
 * named after the package as "pushId:appId:customerId". On a later registration it compares the
 * new record with the stored one and, if the server id changed, asks the server to drop the old id
 * before overwriting the file. Removal deletes that file only when it still holds the record that
 * was removed. The request helpers, TAG and the app and customer ids come from BewareApi.
 */
package pt.beware.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import bolts.Task;

import com.renleren.common.CFApp;
import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.FileUtils;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.TaskUtils;

import java.io.File;

public class PushNotificationApi extends BewareApi {
    private File tokenStore;

    public <T extends  BewareApi> PushNotificationApi(T another) {
        super(another);
        tokenStore = new File(CFApp.getContext().getFilesDir(), "." + CFApp.getContext().getPackageName());
    }

    /**
     * customData is appended directly after "operatingsystem=android", so a value such as
     * ";lang=en" produces "...;operatingsystem=android;lang=en".
     */
    public Task<Integer> sendPushNotificationId(String token, boolean saveResult, @NonNull String customData) {
        return get("registertoken=true;token=" + token + ";operatingsystem=android" + customData, Integer.class)
                .onSuccess(task -> {

                    Integer pushId = task.getResult();

                    Log.i(TAG, "Push Notification Server Id: " + pushId);

                    if(saveResult) {

                        // The record uses the current app and customer ids, so a change in any of
                        // the three values counts as a different registration.
                        String string = record(pushId, mAppId, mCustomerId);

                        File f = tokenStore;

                        String oldString = getStored(f);
                        if(oldString != null) {
                            // An identical stored record means nothing has changed, so neither an
                            // unregister call nor a file write happens.
                            if(oldString.equals(string)) return pushId;

                            // The stored registration differs: unregister the old token if its id changed.
                            unregisterOldToken(pushId, oldString);
                        }

                        FileUtils.strToFile(string, f);
                    }

                    return pushId;
                })

                .continueWith(task -> {
                    // continueWith runs after success and failure alike; an error is rethrown so
                    // the returned task fails instead of yielding a value.
                    if (TaskUtils.hasErrors(TAG, "Push Notification registration failed!!!1", task)) {
                        Log.force(() -> Log.i(TAG, "Push Notification registration failed!!!1"));
                        throw task.getError();
                    } else {
                        return task.getResult();
                    }
                });
    }

    private void unregisterOldToken(Integer pushId, String oldString) {
        try {

            // Example: stored "12:app:cust" and new id 15 call removePushNotificationId("12",
            // "app", "cust") without waiting for it. A record with fewer than three parts throws
            // here, and the exception is caught below.
            String[] split = oldString.split(":");
            if(!split[0].equals(pushId.toString())) {
                removePushNotificationId(split[0], split[1], split[2]);
            }

        } catch (Exception e) {
            Log.w(TAG, "Failed to parse the store push id string: " + oldString, e);
            Log.d(TAG,"Overwriting the file with new string.");
        }
    }

    /** The stored registration, "pushId:appId:customerId". */
    private static String record(Object pushId, Object appId, Object customerId) {
        return String.format("%s:%s:%s", pushId, appId, customerId);
    }

    @Nullable
    private String getStored(File f) {
        // A missing or empty file counts as no stored registration.
        if(!f.exists()) return null;
        String oldString = FileUtils.strFromFile(f);
        if(StringUtils.isEmpty(oldString)) return null;
        return oldString;
    }

    public Task<Boolean> removePushNotificationId(String pushId, String oldAppId, String oldCustomerId) {
        Log.i(TAG, "Will remove Push Notif. ID " + pushId );
        return get2("removetoken=true;tokenid=" + pushId + ";applicationId=" + oldAppId + ";customerId=" + oldCustomerId, Boolean.class)
                .continueWith(task -> {
                    final Boolean result = task.getResult();
                    final Exception error = task.getError();
                    if (error != null) {
                        Log.w(TAG, "Push Notification registration removal failed!");
                        TaskUtils.logAggregateException(error);
                    } else {
                        Log.i(TAG, "Removed Device Id? " + Boolean.toString(result));
                        // On success the token file is deleted if it still holds the removed record; on error it is kept.
                        if(result && record(pushId, oldAppId, oldCustomerId).equals(getStored(tokenStore))) tokenStore.delete();
                    }
                    // The returned task's result is always null, so callers learn only that the
                    // request finished.
                    return null;
                });
    }
}
