/*
 * Holds app-wide settings read at startup; SERVER follows BuildConfig.PROD, choosing production
 * when it is true and staging otherwise.
 */
package com.zalletra.app;

import com.zalletra.BuildConfig;

import pt.beware.common.BewareApi;

public final class Config {

    private Config() {}


    public static BewareApi.ServerType SERVER = BuildConfig.PROD ? BewareApi.ServerType.PRODUCTION : BewareApi.ServerType.STAGING;

    public static String CustomerID = "YOUR_CUSTOMER_ID";

    public static int AppId = 998;

    public static String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
}
