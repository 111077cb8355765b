// Stand-in for android.support.v8.renderscript.Element of the support renderscript library, which
// no registry serves. Only the four-channel 8-bit element is used.
package android.support.v8.renderscript;

public class Element {
    private Element() {
    }

    /** Four unsigned 8-bit channels per pixel (ARGB_8888 bitmaps). */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
