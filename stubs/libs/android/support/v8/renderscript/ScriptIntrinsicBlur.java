// Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlur of the support renderscript
// library, which no registry serves. Blurs in plain Java with a box blur of the given radius (a
// horizontal then a vertical pass, edges clamped), instead of the library's Gaussian blur.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /** Radius in pixels, 0 < radius <= 25. */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** Nothing to release: the stand-in holds only Java objects. */
    public void destroy() {
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Writes the blurred input into out, which must have the input's size. */
    public void forEach(Allocation out) {
        int r = Math.max(1, Math.round(radius));
        int[] horizontal = new int[input.pixels.length];
        blurPass(input.pixels, horizontal, input.width, input.height, r, 1, input.width);
        blurPass(horizontal, out.pixels, input.height, input.width, r, input.width, 1);
    }

    /**
     * Averages each channel over a window of 2r+1 pixels along lines of length `length`; `count`
     * lines, a step of `step` between pixels of a line and `lineStep` between lines.
     */
    private static void blurPass(int[] src, int[] dst, int length, int count, int r, int step, int lineStep) {
        int window = 2 * r + 1;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = src[base + clamp(i - r, length) * step];
                int entering = src[base + clamp(i + r + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
