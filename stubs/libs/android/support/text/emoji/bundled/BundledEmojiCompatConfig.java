// Stand-in for the support emoji-bundled library's
// android.support.text.emoji.bundled.BundledEmojiCompatConfig (not served by any registry). Plain: a
// Config for the stand-in EmojiCompat; no font is bundled. Written from the app's callers (app/BaseApp.kt).
package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    public BundledEmojiCompatConfig(Context context) {
    }
}
