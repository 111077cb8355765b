/*
 * Shows a concierge request form picked by a request type id from the fragment arguments, and
 * sends what the user enters. onViewCreated reads the arguments through Builder, looks up the
 * request type in the server configuration, builds the form with RequestFormBuilder and
 * FormToViews1, and subscribes to the submit stream so that each submit calls performRequest.
 * performRequest chains Bolts tasks: a server reachability check, user registration from the
 * form's name, phone and email, then sending a SendRequest. The outcome is reported on the UI
 * thread. The companion helper styles a form header's description, background and icon.
 */
package com.zalletra.requests

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.LightingColorFilter
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import bolts.Task
import com.renleren.common.BundleDelegate
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.TaskUtils
import com.renleren.common.utils.setTextOrHide
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.zalletra.R
import com.zalletra.app.Analytics
import com.zalletra.app.BaseApp
import com.zalletra.common.Registry
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.utils.ConciergeUtils
import com.zalletra.concierge.views.ProfileActivity
import com.zalletra.entity.BaseFragment
import com.zalletra.interactors.ConciergeServerInteractor
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.services.RequestType
import com.zalletra.ui.AlertHelpers
import com.zalletra.util.NetworkUtils
import com.jakewharton.rxbinding2.view.clicks
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlin.math.roundToInt
import pt.beware.common.Localization

/**
 * typeID, requestType and formToViews are set only in onViewCreated, and only once the form is
 * built. performRequest, analyticsLabel and buildRequest depend on them.
 */
class RequestsFormFragment : BaseFragment() {
    /**
     * Copied from the arguments in onViewCreated and sent as the type id in buildRequest. It is 0
     * until then.
     */
    private var typeID: Int = 0
    /**
     * Built lazily over arguments; arguments!! throws if the fragment was created without a
     * bundle, so create it through newInstance or Builder.newFragment.
     */
    private val args: Builder  by lazy { Builder(arguments!!) }

    private val analyticsLabel by lazy {
        // Without an explicit label this falls back to "REQUEST:<id>:<nameEN>", e.g. id 7 with
        // nameEN "Spa" gives "REQUEST:7:Spa". It reads the lateinit requestType, so the first
        // access must come after onViewCreated assigns it; the result is then cached.
        args.analyticsLabel ?: "REQUEST:${requestType.id}:${requestType.nameEN}"
    }

    /**
     * The form's submit button. performRequest disables it while a send is running and the UI
     * continuation enables it again.
     */
    internal lateinit var requestBtn: Button

    /**
     * The submit subscription, disposed in onDestroy.
     */
    private var disposable: Disposable? = null
    private var serverInteractor: ConciergeServerInteractor? = null
    private lateinit var formToViews: FormToViewsInterface
    private lateinit var requestType:RequestType

    enum class RequestContentType {
        NONE, GENERIC, PLACE, COLLECTION, EVENT;
        /**
         * The integer sent to the server as the content type, e.g. PLACE maps to 2. NONE maps to 0
         * and is also what Builder returns when no type was stored.
         */
        fun serverValue(): Int = when (this) {
            GENERIC -> 1
            PLACE -> 2
            COLLECTION -> 3
            EVENT -> 4
            NONE -> 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // An empty container; onViewCreated adds the form's root view into it.
        return FrameLayout(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Throws if the arguments carry no request type id.
        this.typeID = args.requestTypeId!!
        Log.i(TAG, "Loading Form type $typeID")

        serverInteractor = BaseApp.interactorsFactory.conciergeServerInteractor

        // A missing configuration throws here. An unknown id gives a null request type, which
        // leaves formType null.
        val requestType = ConfigurationManager.getConfiguration()!!.getRequestTypeById(typeID)
        val formType = requestType?.formCode

        if (formType == null) {
            // Returning here leaves the container empty and requestType and formToViews
            // uninitialized.
            Log.w(TAG, "Form type error!")
            return
        }

        this.requestType = requestType!!

        val buildForm: Form
        try {
            // FormType.valueOf throws when formCode does not exactly match a constant name, and
            // the catch below handles that. The button text falls back to a localized label.
            buildForm = RequestFormBuilder().createForm(
                    FormType.valueOf(formType),
                    this.requestType.requestButtonText ?: Localization.tf("Label_wdaa_concierge_screen_sendbutton")
            )
        } catch (e: Exception) {
            Log.w(TAG, "Failed to create the form [$formType]", e)
            // On any build failure the user sees the exception message and the hosting activity
            // closes.
            Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT).show()
            activity!!.finish()
            return
        }

        formToViews = FormToViews1(activity!!, activity as LifecycleProvider<ActivityEvent>, buildForm)

        requestBtn = formToViews.submitButton
        // Every submit emission runs performRequest in doOnNext before the debug log.
        disposable = formToViews.submitObservable
                .doOnNext { performRequest() }
                .subscribe(
                        { Log.d(TAG, "Submit: $it") },
                        { Log.w(TAG, "Submit: error", it) },
                        { Log.d(TAG, "Submit: completed") }
                )
        (view as ViewGroup).addView(formToViews.rootView)

        // setTouchInterceptionViewGroup needs the root's parent, which is the FrameLayout it was
        // just added to. The addView call above must therefore come first.
        val rootView = (formToViews as FormToViews1).rootView
        addHeaderIfNeeded(rootView, rootView)
        rootView.setTouchInterceptionViewGroup(rootView.parent as ViewGroup)

        // The open-screen statistic is sent only when the argument flag is set. The SELECT event
        // below is always sent, with the content id.
        if (args.analyticsSendOpen) StatisticConstants.RequestsMarketplace.openScreenWithRequest(analyticsLabel)

        Analytics.event("REQUESTS", "SELECT", args.contentId)
    }

    override fun onStart() {
        super.onStart()
    }
    private fun setupGPUserSectionEditBtn(view: View) {

        // Each toggle click is mapped to true and folded by scan starting from false. The stream
        // therefore emits false first on subscription, which collapses the section, then true,
        // false and so on. It runs until the activity is destroyed.
        val observable: Observable<Boolean> = getView()!!.findViewById<ImageButton>(R.id.toggle).clicks()
                .bindUntilEvent(activity as LifecycleProvider<ActivityEvent>, ActivityEvent.DESTROY)
                .map { true }
                .scan(false) { show, _ -> !show }
                .doOnNext {
                    getView()!!.findViewById<ImageButton>(R.id.toggle).setImageResource(if (it) R.drawable.chevron_up else R.drawable.chevron_down)
                    view.findViewById<View>(R.id.split).visibility = if (it) View.VISIBLE else View.GONE
                    val phone = view.findViewById<TextView>(R.id.phone_tv)
                    // Phone and email rows appear only while expanded and only if they hold
                    // non-blank text.
                    phone.visibility = if (it && !phone.text.isNullOrBlank()) View.VISIBLE else View.GONE
                    val email = view.findViewById<TextView>(R.id.email_tv)
                    email.visibility = if (it && !email.text.isNullOrBlank()) View.VISIBLE else View.GONE
                    view.findViewById<TextView>(R.id.edit_btn).visibility = if (it) View.VISIBLE else View.GONE
                    val root = view.findViewById<ObservableScrollView>(R.id.root)
                    // Target top padding is 60 dp in pixels when expanded, e.g. density 2.0 gives
                    // 120. It is 0 when collapsed.
                    val height = if (it) (60 * ImageUtils.getDensity()).roundToInt() else 0
                    // Paddings are captured at the moment of the toggle so that the animation
                    // starts from the current value.
                    val paddingLeft = root.paddingLeft
                    val paddingTop = root.paddingTop
                    val paddingRight = root.paddingRight
                    val paddingBottom = root.paddingBottom

                    // Animates the top padding towards the new height
                    val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
                    animator.duration = 200
                    animator.addUpdateListener {
                        // Interpolates the top padding from its captured value to the target. For
                        // example, a start of 0, a target of 120 and a fraction of 0.5 give 60.
                        root.setPadding(paddingLeft, ((height - paddingTop) * it.animatedFraction).toInt() + paddingTop, paddingRight, paddingBottom)
                    }
                    animator.start()
                }

        // The subscription is not stored; bindUntilEvent ends it on activity DESTROY.
        observable.subscribe(
                { Log.d(TAG, "User Toggle: $it") },
                { Log.w(TAG, "User Toggle: error", it) },
                { Log.d(TAG, "User Toggle: completed") }
        )
    }

    private fun setupGPUserSection(view: View) {

        // Hide top header if user not registered
        val userRegistered = ConciergeUtils.isUserRegistered()
        if (userRegistered) {
            getView()!!.findViewById<ConstraintLayout>(R.id.user_group).visibility = View.VISIBLE
            // Logs only whether email, phone and room are present, never their values.
            Log.i(TAG, "User: ${ConciergeUtils.getUsername()}, Email ${if (Registry.email != null) "√" else "X"}, Phone: ${if (ConciergeUtils.getUserPhoneNumber() != null) "√" else "X"}, Room: ${if (Registry.roomNumber != null) "√" else "X"}")

            view.findViewById<TextView>(R.id.name_tv).text = ConciergeUtils.getUsername()
            view.findViewById<TextView>(R.id.room_tv).setTextOrHide(Registry.roomNumber)
            // While the edit button is visible (expanded), empty values hide their rows. Otherwise
            // the text is set without touching visibility, so the rows stay hidden but the toggle
            // handler can later check their text.
            if (getView()!!.findViewById<TextView>(R.id.edit_btn).visibility == View.VISIBLE) {
                view.findViewById<TextView>(R.id.phone_tv).setTextOrHide(ConciergeUtils.getUserPhoneNumber())
                view.findViewById<TextView>(R.id.email_tv).setTextOrHide(Registry.email)
            } else {
                view.findViewById<TextView>(R.id.phone_tv).text = ConciergeUtils.getUserPhoneNumber()
                view.findViewById<TextView>(R.id.email_tv).text = Registry.email
            }
            view.requestLayout()

            // The toggle is hidden when neither a phone number nor an email exists, since
            // expanding would show nothing new.
            getView()!!.findViewById<ImageButton>(R.id.toggle).visibility = if (ConciergeUtils.getUserPhoneNumber().isNullOrBlank() && Registry.email.isNullOrBlank()) View.GONE else View.VISIBLE

            (formToViews as FormToViewsGP).updateAndHideUserFields()
            getView()!!.findViewById<TextView>(R.id.edit_btn).text = Localization.tf("edit")
            // The edit button opens ProfileActivity.
            getView()!!.findViewById<TextView>(R.id.edit_btn).setOnClickListener {
                activity!!.apply {
                    startActivity(Intent(this, ProfileActivity::class.java))
                }
            }

        } else {
            Log.i(TAG, "User not Registered.")
            getView()!!.findViewById<ConstraintLayout>(R.id.user_group).setGone(true)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops delivery of submit events once the fragment is destroyed.
        disposable?.dispose()
    }

    private fun performRequest() {
        // Disabled so that repeated taps cannot start parallel sends; the UI continuation enables
        // it again.
        requestBtn.isEnabled = false
        // The room number is trimmed and stored only if non-empty, so blank input keeps the
        // previous Registry value.
        formToViews.roomNumber?.trim()?.takeIf { it.isNotEmpty() }?.let { Registry.roomNumber = it }

        // Each onSuccessTask step runs only if the previous step succeeded. A fault or
        // cancellation skips straight to the continueWith below, and anything thrown there is
        // passed to TaskUtils.logTaskError.
        NetworkUtils.checkServerAccessibleWithUserAlerts(activity!!)
                .onSuccessTask {
                    getRegisterTask()
                }
                .onSuccessTask {
                    Log.v(TAG, "ID USER CONCIERGE - "+Registry.conciergeId)
                    // Registry.conciergeId is read only after the registration task has completed.
                    serverInteractor!!.sendRequest(buildRequest())
                }.continueWith({
                    // Runs on the UI thread whatever the outcome. It stops early when the fragment
                    // is no longer attached, so no dialog is shown on a missing activity.
                    requestBtn.isEnabled = true
                    if (activity == null) return@continueWith null

                    if (it.isCancelled) {
                        Log.i(TAG, "Canceled")
                    } else if (it.isFaulted) {
                        Log.w(TAG, "Error while sending request!", it.error)
                        AlertHelpers.buildOk(
                                activity!!,
                                Localization.tf("Label_wdaa_request_failed_title"),
                                Localization.tf("Label_wdaa_request_failed")).show()
                    } else {
                        // On success a dialog confirms the send. Its OK button dismisses the
                        // dialog and navigates back.
                        AlertDialog.Builder(activity)
                                .setTitle(Localization.tf("Label_wdaa_request_sent"))
                                .setMessage(Localization.tf("Label_wdaa_request_accomplished"))
                                .setNeutralButton(Localization.tf("ok")) { dialog, _ ->
                                    dialog.dismiss()
                                    activity!!.onBackPressed()
                                }
                                .setCancelable(true)
                                .show()

                        // The BOOK event is logged only on success.
                        Analytics.event("REQUESTS_MARKETPLACE", "BOOK", analyticsLabel)
                    }
                    null
                }, Task.UI_THREAD_EXECUTOR).continueWith({ TaskUtils.logTaskError(it) })

        // The SEND event is logged as soon as the chain starts, before its outcome is known.
        Analytics.event("REQUESTS", "SEND", "${requestType.id}:${requestType.nameEN}")
    }

    private fun buildRequest(): SendRequest {
        // Runs inside onSuccessTask, so a missing appId, entity or conciergeId throws there, and
        // Bolts turns that into a faulted task that shows the failure alert.
        return SendRequest(Registry.appId!!, Entity.getEntity()!!.id, typeID, Registry.conciergeId!!, null, null, requestBody, args.contentType.serverValue(), args.contentId)
    }

    private fun getRegisterTask(): Task<Void> {
        // The form's current name, phone and email are passed to the registration task.
        val name = formToViews.name
        val phone = formToViews.phone
        val email = formToViews.email
        return ConciergeUtils.checkSaveAndRegisterUserTask(context!!, name, phone, email)
    }

    private val requestBody: Map<String, String>
        get() = formToViews.toKeyValueMap()

    /**
     * Every property reads and writes the wrapped bundle through delegates. That same bundle
     * becomes the fragment arguments or the intent extras.
     */
    class Builder(override var bundle: Bundle = Bundle()) : BundleDelegate {

        var requestTypeId: Int? by BundleDelegate.BundledPositiveInt()
        var contentId: Long? by BundleDelegate.BundledPositiveLong()
        var requestURL: String? by BundleDelegate.BundledString()
        var analyticsLabel: String? by BundleDelegate.BundledString()
        var analyticsSendOpen: Boolean by BundleDelegate.BundledBoolean()
        var title: String? by BundleDelegate.BundledString()
        var contentType: RequestsFormFragment.RequestContentType
            get() = bundle["content_type"] as? RequestsFormFragment.RequestContentType ?: RequestsFormFragment.RequestContentType.NONE
            set(value) = bundle.putSerializable("content_type", value)

        fun newFragment() = RequestsFormFragment.newInstance(bundle)
        // Opens RequestFormActivity with the built arguments as extras.
        fun newIntent(context: Context): Intent = Intent(context, RequestFormActivity::class.java).putExtras(bundle)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }

        fun newInstance(bundle: Bundle): RequestsFormFragment {
            val fragment = RequestsFormFragment()
            // The bundle becomes the arguments that args wraps.
            fragment.arguments = bundle
            return fragment
        }

        internal fun formToViews2AdditionalSetup(
                view: View,
                description: String? = null,
                backgroundImageUrl: String? = null,
                iconUrl: String? = null,
                icon: Image? = null,
                viewForBackground: View
        ) {
            // Without a description the text view is hidden.
            view.findViewById<AppCompatTextView>(R.id.text).setTextOrHide(description)

            // Background images are used as is, other images are darkened and blurred
            val image = if (backgroundImageUrl != null && backgroundImageUrl.contains("/Background/")) {
                Image.url(backgroundImageUrl)
            } else if (backgroundImageUrl != null) {
                Image.url(backgroundImageUrl, true).apply {
                    colorFilter = LightingColorFilter(0xFFFFFFFF.toInt(), 0x444444)
                    blur = true
                }
            } else {
                Image.color(0xFFCCCCCC.toInt())
            }
            image.placeOnBackground(viewForBackground)

            // An explicit icon takes precedence over iconUrl.
            val iconImage = icon ?: iconUrl?.let { Image.url(it) }

            // Without an icon, its container is hidden and the form's top padding becomes 10 dp in
            // pixels.
            if (iconImage == null) {
                (view.findViewById<ImageView>(R.id.icon).parent as? ViewGroup)?.setGone(true)
                val form = view.findViewById<LinearLayout>(R.id.form)
                form.setPadding(form.paddingLeft, (10 * ImageUtils.getDensity()).roundToInt(), form.paddingRight, form.paddingBottom)
            } else {
                (view.findViewById<ImageView>(R.id.icon).parent as? ViewGroup)
                        ?.background?.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP)
                // The container background is filtered to opaque white (-1), the icon background
                // to the theme color, and the icon is tinted with the matching contrast color.
                view.findViewById<ImageView>(R.id.icon).background
                        ?.setColorFilter(BaseApp.theme.colorOverWhite(), PorterDuff.Mode.SRC_ATOP)
                iconImage.tint(BaseApp.theme.colorOverColorOverWhite())
                        .placeOn(view.findViewById<ImageView>(R.id.icon))
            }
        }
    }

    /**
     * The names must match the request type's formCode exactly, because onViewCreated resolves
     * them with valueOf.
     */
    enum class FormType {
        INTERNAL_USER_PROFILE,
        INTERNAL_USER_PROFILE_ROOM,
        BOOKING_ACCOMODATION,
        BOOKING_DATE,
        BOOKING_DATE_PAX,
        BOOKING_HOUR,
        BOOKING_HOUR_PAX,
        BOOKING_HOUR_NO_DESCRIPTION,
        BOOKING_TOURS_ACTIVITIES_SELECTION,
        CHECKIN,
        EXTERNAL_URL,
        GENERIC,
        LOST_DELAYED_LUGGAGE,
        ROOM_SERVICE_SELECTION,
        RENT_A_CAR,
        TRANSFER_SELECTION,
        SHOWS_AND_ACTIVITIES,
        ENQUIRE,
        ENQUIRE_SELECTION,
        BOOKING_APTM,
        CHECKIN_DETAILED,
        GENERIC_APTM,
        BOOKING_TABLE_DETAILED,
        BOOKING_PRIVATE_EVENT,
        BREAKFAST,
        BREAKFAST_NMEALS_NROOM,
        SEF,
        REVIEW,
        TOURS_ACT_PROMO_CODE,
        TRANSFER_PROMO_CODE,
        GENERIC_DATE_TIME,
        GEN_OBS_ONLY,
        GEN_DATE_TIME_APTM,
        GEN_DATE_APTM,
        GEN_DATE_TIMEPREDEFINED_APTM,
        GENERIC_BOOKING_TABLE,
        TOURS_ACT_TIME,
        TRANSFER_LUGGAGE,
        ORDER,
        TRANSFER_SERVICE_PICKNDROP,
        LETS_CELEBRATE,
        CHECKIN_APTM,
        BOOKING_TABLE_APT2
    }
}
