// Stand-in for android.support.v8.renderscript.RenderScript of the support renderscript library,
// which no registry serves. The stand-in computes in plain Java, so the context holds nothing.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    /** Nothing to release: the stand-in holds only Java objects. */
    public void destroy() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
