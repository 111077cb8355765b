/*
 * Base support fragment that logs its creation under its concrete class name and reports a screen
 * view to Analytics each time it becomes visible to the user.
 */
package com.zalletra.app;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renleren.common.utils.Log;

public abstract class Fragment extends android.support.v4.app.Fragment {
    protected final String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Analytics.screen(getScreenName());
        }
    }

    /**
     * Subclasses override this to name their screen; the default null is handed to
     * Analytics.screen unchanged.
     */
    @Nullable
    protected String getScreenName() {
        return null;
    }
}
