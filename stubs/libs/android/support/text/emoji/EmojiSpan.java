// Stand-in for the support emoji library's android.support.text.emoji.EmojiSpan (not served by any
// registry). The stand-in EmojiCompat adds no spans, so this is only the type the app looks spans up
// by. Written from the app's callers (EmojiExtensions.kt, concierge/views/ConciergeAdapter.kt).
package android.support.text.emoji;

import android.text.style.ReplacementSpan;

public abstract class EmojiSpan extends ReplacementSpan {
}
