/*
 * Binds a list of chat messages to bubble rows, inflating a right or left layout by sender and
 * reusing rows through a MessageHolder kept in the view tag. In server messages the first URL
 * match becomes a clickable span, shown as the capitalized host label where possible, and a
 * screenshot preview is loaded for it. Previews come from an LRU cache keyed by URL, or else from
 * the ScreenshotGenerator, whose results are then cached. The URL is stored in the message and
 * image view tags, so click handlers can read it and async callbacks can check that a recycled row
 * still shows the same link. appendMessage sets a flag so that the next render of the last row
 * plays an insertion animation.
 */
package com.zalletra.concierge.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.support.annotation.ColorInt
import android.support.text.emoji.EmojiSpan
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.util.LruCache
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.renleren.common.utils.CFArrayAdapter
import com.renleren.common.utils.Log
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.zalletra.R
import com.zalletra.concierge.pojos.Message
import com.zalletra.services.ConfigurationManager
import com.zalletra.util.TimeUtils

import java.util.Date
import java.util.regex.Pattern

class ConciergeAdapter(context: Context, messagesList: MutableList<Message>, private val screenshotGenerator: ScreenshotGenerator) : CFArrayAdapter<Message>(context, messagesList) {

  companion object {
    private val TAG = "ConciergeAdapter"
    private val urlPattern: Pattern = "(?:^|[\\W])((ht|f)tp(s?)://|www\\.)(([\\w\\-]+\\.)+?([\\w\\-.~]+/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)".toPattern(Pattern.MULTILINE.or(Pattern.CASE_INSENSITIVE).or(Pattern.DOTALL))
  }

  /**
   * The constructor's list is used directly until setMessagesAndUpdate swaps in a copy; append,
   * prepend and remove all change whichever list is current.
   */
  private var messagesList: MutableList<Message> = messagesList
  /**
   * Set by appendMessage and cleared by animate, so each append animates the last row at most
   * once.
   */
  private var shouldAnimate: Boolean = false

  private val userColor = 0xFFD9DEE7.toInt()
  private val serverColor = 0xFFF5F5F5.toInt()

  var linkClickedListener: ((url: String) -> Unit)? = null
  /**
   * Capacity is a quarter of the max heap, counted in KB: for example, a 256 MB max heap gives
   * 262144 KB / 4 = 65536 KB.
   */
  private val screenshotCache: LruCache<String, WebviewPreview> by lazy {
    val maxMemory = Runtime.getRuntime().maxMemory()
    val cacheSize = (maxMemory / 1024).toInt() / 4
    object : LruCache<String, WebviewPreview>(cacheSize) {
      override fun sizeOf(key: String, preview: WebviewPreview): Int {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        val bitmap = preview!!.bitmap
        // From KitKat, allocationByteCount also counts a reused buffer that is larger than the
        // current image.
        val byteCount = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) bitmap.allocationByteCount else bitmap.byteCount
        // For example, a 400x300 ARGB_8888 bitmap is 480000 bytes, which counts as 468 KB.
        return byteCount / 1024
      }
    }
  }

  override fun getCount(): Int {
    return messagesList.size
  }

  override fun getItem(position: Int): Message {
    return messagesList[position]
  }

  /**
   * Holds the row's view lookups so that reused rows skip findViewById.
   */
  class MessageHolder(var container: RelativeLayout,
                      var message: TextView,
                      var date: TextView,
                      var miniWebView: ImageView,
                      var progressBar: ProgressBar,
                      var title: TextView,
                      var miniWebViewContainer: View)

  /**
   * Must match the number of distinct values that getItemViewType returns.
   */
  override fun getViewTypeCount(): Int {
    return 3
  }

  override fun getItemViewType(position: Int): Int {
    return when {
      // hasClarice only counts for server messages, so type 2 always uses one layout. Returned types must stay within 0
      // until getViewTypeCount.
      getItem(position).hasClarice && !getItem(position).isFromUser -> 2
      getItem(position).isFromUser -> 0
      else -> 1
    }
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val item = getItem(position)
    val fromUser = item.isFromUser

    var convertView = convertView
    val holder: MessageHolder
    // Fixed styling is applied only at inflation, because reused rows keep it.
    if (convertView == null) {
      val layout = if (fromUser) R.layout.concierge_message_right else R.layout.concierge_message_left
      convertView = LayoutInflater.from(context).inflate(layout, parent, false)

      val container = convertView!!.findViewById<RelativeLayout>(R.id.innerContainer)
      val message = convertView.findViewById<TextView>(R.id.message)
      val date = convertView.findViewById<TextView>(R.id.time)
      val miniWebView = convertView.findViewById<ImageView>(R.id.miniWebView)
      val progressBar = convertView.findViewById<ProgressBar>(R.id.progress)
      val title = convertView.findViewById<TextView>(R.id.title)
      val miniWebViewContainer = convertView.findViewById<View>(R.id.miniWebViewContainer)
      holder = MessageHolder(container, message, date, miniWebView, progressBar, title, miniWebViewContainer)

      holder.message.setTextColor(Color.DKGRAY)
      holder.message.typeface = ResourcesCompat.getFont(holder.message.context, R.font.opensansregular)
      holder.title.setTextColor(ConfigurationManager.subtitleColor)
      holder.title.maxLines = 2
      holder.title.ellipsize = TextUtils.TruncateAt.END
      holder.title.typeface = ResourcesCompat.getFont(holder.title.context, R.font.opensansregular)
      holder.date.setTextColor(0xFFD0D4DB.toInt())
      holder.date.textSize = 11f
      holder.date.typeface = ResourcesCompat.getFont(holder.date.context, R.font.opensansregular)


      convertView.tag = holder

    } else {
      holder = convertView.tag as MessageHolder
    }
    // Runs on every bind, because a reused row may have belonged to the other sender.
    tintDrawable(holder, if (fromUser) userColor else serverColor)

    Log.d(TAG, "@getView: ${item.formattedDate} > ${item.message}")
    setMessageContent(holder, item.message, fromUser)
    // When formattedDate is null, a reused row keeps its previous date text.
    item.formattedDate?.let { holder.date.text = it }

    if (isLastPos(position) && shouldAnimate) {
      animate(convertView)
    }

    return convertView
  }

  private fun isLastPos(currentPos: Int): Boolean {
    return currentPos == count - 1
  }

  /**
   * Chooses between link mode (span plus preview) and plain mode (emoji sizing, preview hidden).
   */
  private fun setMessageContent(holder: MessageHolder, message: String, isFromUser: Boolean) {
    val matcher = urlPattern.matcher(message)
    // Only server messages are scanned, and only the first match is used.
    if (!isFromUser && matcher.find()) {
      val startIndex = matcher.start(1)
      val endIndex = matcher.end()
      var urlText = message.substring(startIndex, endIndex)
      if (!URLUtil.isNetworkUrl(urlText)) urlText = "http://$urlText"

      Log.d(TAG, "Process URL: $urlText")
      val host = getHost(urlText)
      val newMessageText = getMessageWithHost(message, urlText, startIndex, endIndex)

      // MyClickableSpan.onClick reads the URL back from this tag.
      holder.message.tag = urlText
      holder.message.movementMethod = LinkMovementMethod.getInstance()
      val string: SpannableString
      if (host.isNotEmpty() && newMessageText != null) {
        // The link is shown as the capitalized host name instead of the full URL
        string = SpannableString(newMessageText)
        string.setSpan(MyClickableSpan(this.linkClickedListener), startIndex, startIndex.plus(host.length), 0)
      } else {
        string = SpannableString(message)
        // With no host label, the span covers the original matched text from group 1 to the end of
        // the match.
        string.setSpan(MyClickableSpan(this.linkClickedListener), startIndex, endIndex, 0)
      }
      holder.message.text = string
      holder.message.textSize = 14f
      holder.miniWebViewContainer.visibility = View.VISIBLE
      // INVISIBLE keeps the preview's space while the progress bar shows; showScreenshot reveals
      // it.
      holder.miniWebView.visibility = View.INVISIBLE
      // Async screenshot callbacks compare against this tag before touching the row.
      holder.miniWebView.tag = urlText
      holder.progressBar.visibility = View.VISIBLE
      holder.miniWebView.setOnClickListener { view ->
        linkClickedListener?.invoke(view.tag as String)
      }
      getScreenshot(urlText, holder)
    } else {
      holder.message.text = message
      // Messages made only of emojis are shown larger
      val isEntirelyEmojis = (holder.message.text as? Spanned)?.run {
        getSpans(0, length, EmojiSpan::class.java).map {
          getSpanEnd(it) - getSpanStart(it)
        }.sum() == length
      } ?: false
      holder.message.textSize = if (isEntirelyEmojis) 24f else 14f
      holder.miniWebViewContainer.visibility = View.GONE
      // Clearing the tag stops pending callbacks for an earlier URL from drawing into this reused
      // row.
      holder.miniWebView.tag = null
    }
  }

  private fun getScreenshot(url: String, holder: MessageHolder) {
    // A cache hit shows the bitmap and stored title at once, with no generator call.
    val webviewPreview = screenshotCache.get(url)
    if (webviewPreview != null) {
      Log.d(TAG, "We have a bitmap in cache")
      showScreenshot(holder, webviewPreview.bitmap)
      holder.title.text = webviewPreview.title
      holder.title.visibility = View.VISIBLE
    } else {
      // The callbacks may arrive after the row has been recycled, so each one checks the tag
      // before updating views; the cache is filled whatever the tag holds.
      screenshotGenerator.generateScreenshot(url, object : ScreenshotGenerator.OnScreenShotGenerated {
        private lateinit var mTitle: String

        override fun onScreenShotGenerated(bitmap: Bitmap) {
          Log.d(TAG, "Screenshot generated w: ${bitmap.width} h: ${bitmap.height}")
          if (holder.miniWebView.tag == url) showScreenshot(holder, bitmap)
          // If the title has not arrived before the bitmap, the cached preview gets an empty
          // title.
          screenshotCache.put(url, WebviewPreview(bitmap, if (::mTitle.isInitialized) mTitle else ""))
        }

        override fun onTitleReceived(title: String) {
          mTitle = title
          if (holder.miniWebView.tag == url) holder.title.text = title
        }
      })
    }
  }

  /**
   * Hides the progress bar and fades the image in from alpha 0 to 1 over 350 ms.
   */
  private fun showScreenshot(holder: MessageHolder, bitmap: Bitmap): ConciergeAdapter.MessageHolder {
    holder.progressBar.visibility = View.GONE
    with(holder.miniWebView) {
      visibility = View.VISIBLE
      alpha = 0f
      scaleType = ImageView.ScaleType.FIT_XY
      setImageDrawable(BitmapDrawable(context.resources, bitmap))
      animate()
              .alpha(1f)
              .setDuration(350)
              .start()
    }
    holder.title.visibility = View.VISIBLE
    return holder
  }

  /**
   * Splices the capitalized host label in place of the matched range, keeping the text on both
   * sides.
   */
  private fun getMessageWithHost(message: String, url: String, matchStart: Int, matchEnd: Int): String {
    val host = getHost(url).capitalize()
    val modifiedMessageText = message.substring(0, matchStart) + host +
            message.substring(matchEnd, message.length)
    Log.d(TAG, "Modified message: $modifiedMessageText")
    return modifiedMessageText
  }

  // Second to last label of the host name, e.g. "example" for www.example.com
  private fun getHost(url: String): String {
    return Uri.parse(url).host.split(".").dropLast(1).last()
  }

  /**
   * Copies the input, so later appends do not change the caller's list.
   */
  fun setMessagesAndUpdate(messagesList: List<Message>) {
    this.messagesList = ArrayList(messagesList)
    notifyDataSetChanged()
  }

  /**
   * Removes from the adapter's own list (the one shown), not from the list the constructor got.
   */
  override fun remove(message: Message?) {
    // Notifies only when an element was actually removed.
    if (messagesList.remove(message)) notifyDataSetChanged()
  }

  /**
   * Sets the animation flag so the row rendered at the last position fades in.
   */
  fun appendMessage(message: Message) {
    this.messagesList.add(message)
    shouldAnimate = true
    notifyDataSetChanged()
  }

  fun appendMessages(messages: List<Message>) {
    this.messagesList.addAll(messages)
    notifyDataSetChanged()
  }

  fun prepend(newMessages: List<Message>) {
    // Inserts the whole batch at the front, keeping its internal order.
    this.messagesList.addAll(0, newMessages)
    Log.d(TAG, "Messages: $messagesList")
    notifyDataSetChanged()
  }

  private fun tintDrawable(holder: MessageHolder, @ColorInt color: Int) {
    val message = holder.message
    // A fresh drawable is fetched on each bind, then multiplied by the sender color.
    val d = ContextCompat.getDrawable(context, R.drawable.ballon) ?: throw IllegalStateException("Failed to get drawable!")
    d.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    message.background = d
  }

  /**
   * Uses the date if present, otherwise the parsed ISO 8601 string, otherwise the current time.
   */
  private fun setTime(tv: TextView, date: Date?, alternateDate: String) {
    tv.text = TimeUtils.getFormattedDateTime((date ?: TimeUtils.parseISO8601(alternateDate) ?: Date()).time, true)
  }

  private fun setTime(tv: TextView, date: String) {
    tv.text = date
  }

  /**
   * Waits for the pre-draw pass so the row is laid out before FadeInUp runs over 500 ms.
   */
  private fun animate(target: View) {
    Log.d(TAG, "Animate insertion")
    val viewTreeObserver = target.viewTreeObserver
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
      override fun onPreDraw(): Boolean {
        YoYo.with(Techniques.FadeInUp).duration(500).playOn(target)
        // A stored observer that is no longer alive can't be used, so the listener is removed
        // through the view's current observer.
        if (viewTreeObserver.isAlive) {
          viewTreeObserver.removeOnPreDrawListener(this)
        } else {
          target.viewTreeObserver.removeOnPreDrawListener(this)
        }
        return true
      }
    })
    // Cleared as soon as the animation is scheduled, not when it finishes.
    shouldAnimate = false
  }

  /**
   * Reads the URL from the tag of the clicked view and draws the link as blue underlined text.
   */
  private class MyClickableSpan(private val mListener: ((url: String) -> Unit)?) : ClickableSpan() {

    override fun onClick(tv: View) {
      mListener?.invoke(tv.tag as String)
    }

    override fun updateDrawState(ds: TextPaint) {
      ds.color = Color.BLUE
      ds.isUnderlineText = true
    }
  }

  /**
   * Cache value pairing a screenshot with the page title received for it.
   */
  class WebviewPreview(val bitmap: Bitmap, val title: String)
}
