// Stand-in for the support emoji library's android.support.text.emoji.EmojiCompat (support emoji is
// not served by any registry). Plain: init succeeds at once, registered callbacks hear onInitialized,
// and process() returns the text unchanged (the platform's own emoji font draws it). Written from the
// app's callers (app/BaseApp.kt, EmojiExtensions.kt).
package android.support.text.emoji;

public class EmojiCompat {

    private static volatile EmojiCompat instance;

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        instance = new EmojiCompat();
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) throw new IllegalStateException("EmojiCompat is not initialized.");
        return instance;
    }

    public EmojiCompat registerInitCallback(InitCallback initCallback) {
        initCallback.onInitialized();
        return this;
    }

    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }

    public abstract static class Config {
        boolean replaceAll;

        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }
    }
}
