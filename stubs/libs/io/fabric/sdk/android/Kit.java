// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric is not served by any registry): the type of
// the kits handed to Fabric.with. Written from the app's callers (app/CrashlyticsWrapper.kt).
package io.fabric.sdk.android;

public abstract class Kit {
}
