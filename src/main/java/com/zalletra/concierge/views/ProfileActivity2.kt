/*
 * Shows a user-profile form and saves it on submit; the form includes a room-number field when a
 * room number is already stored. onCreate builds the form, adds its views and subscribes to
 * submits until destroy. Each submit turns on loading and runs performRequest, which checks that
 * the server is reachable, stores a non-blank room number, and saves and registers the user. Back
 * on the UI thread, it then either closes the screen or hides loading and shows a failure alert.
 */
package com.zalletra.concierge.views

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast

import bolts.Task

import com.renleren.common.utils.Image
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.common.Registry
import com.zalletra.concierge.pojos.RegisterRes
import com.zalletra.concierge.utils.ConciergeUtils
import com.zalletra.guest.GuestHelper
import com.zalletra.requests.FormToViewsGP
import com.zalletra.requests.RequestFormBuilder
import com.zalletra.requests.RequestsFormFragment
import com.zalletra.ui.AlertHelpers
import com.zalletra.util.NetworkUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import kotlinx.android.synthetic.main.request_screen.*

import pt.beware.common.Localization

class ProfileActivity2 : RxAppCompatActivity() {

    companion object {
        private const val TAG = "ProfileActivity2"
    }

    /**
     * Looked up lazily, so it is first touched by setTitle after setContentView. That first access
     * also sets up the back button.
     */
    private val navBar: NavBar by lazy {
        findViewById<NavBar>(R.id.navbar).also { it.setBackButton() }
    }

    /**
     * Read once when the activity is constructed, so a room number stored later does not change
     * the form type.
     */
    private var showRoomNumber: Boolean = Registry.roomNumber != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.request_screen)

        val type = if (showRoomNumber) RequestsFormFragment.FormType.INTERNAL_USER_PROFILE_ROOM else RequestsFormFragment.FormType
                .INTERNAL_USER_PROFILE

        val buttonText = Localization.tf("Label_wdaa_save")

        // If the form cannot be built, the error message is toasted and the activity closes before
        // any views are added.
        val form = try {
            RequestFormBuilder().createForm(type, buttonText)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to create the form [$type]", e)
            Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
            finish()
            return
        }


        val formToViews = FormToViewsGP(this, this, form, true, false, true)

        RequestsFormFragment.formToViews2AdditionalSetup(root, null, null, null, Image.res(R.drawable.ic_field_name),
                root)

        findViewById<LinearLayout>(R.id.form).addView(formToViews.rootView)

        title = Localization.tf("Label_wdaa_user_profile")

        GuestHelper.get().checkInMaintenanceAndAlert(this, true)

        // Binding to DESTROY disposes the subscription when the activity is destroyed, so later
        // submits start no requests.
        formToViews.submitObservable
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .doOnNext {
                    formToViews.showsLoading = true
                    performRequest(formToViews)
                }
                .subscribe(
                        { Log.d(TAG, "Submit: $it") },
                        { Log.w(TAG, "Submit: error", it) },
                        { Log.d(TAG, "Submit: completed") }
                )
    }

    private fun performRequest(form: FormToViewsGP) {
        val uiThreadExecutor = Task.UI_THREAD_EXECUTOR

        NetworkUtils.checkServerAccessibleWithUserAlerts(this)
                .onSuccessTask {
                    // A blank or whitespace-only room number keeps the previously stored value,
                    // while " 12 " is stored as "12".
                    form.roomNumber?.trim()?.takeIf { it.isNotEmpty() }?.let { Registry.roomNumber = it }
                    ConciergeUtils.checkSaveAndRegisterUserTask(this, form.name, form.phone, form.email)
                }
                .continueWith({
                    if (it.error != null) {
                        form.showsLoading = false
                        AlertHelpers.buildOk(this, Localization.tf("Label_wdaa_request_failed_title"), Localization.tf
                        ("Label_wdaa_request_failed")).show()
                    } else
                        finish()
                }, uiThreadExecutor)

    }

    private fun registerOnServer(): Task<RegisterRes> {
        return BaseApp.interactorsFactory.conciergeServerInteractor.registerUser()
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        navBar.title = title
    }
}
