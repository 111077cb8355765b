/*
 * Shows an editable profile form for name, phone and email, plus room number when one is already
 * stored, prefilled from Registry and ConciergeUtils. onCreate must run setupUI before
 * setupObservables, because the validators read showRoomNumber, which setupUI sets. Each field's
 * validity stream feeds a combined formValid stream that dims the save button, and also feeds a
 * per-field shake handler, all driven by one shared click stream. A valid save stores the values
 * locally and calls the server, which either closes the screen or shows an error and re-enables
 * the button.
 */
package com.zalletra.concierge.views

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import bolts.Continuation
import bolts.Task

import com.renleren.common.CFActivity
import com.renleren.common.utils.Log
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.common.Registry
import com.zalletra.concierge.pojos.RegisterRes
import com.zalletra.concierge.utils.ConciergeUtils
import com.zalletra.guest.GuestHelper
import com.zalletra.ui.AlertHelpers
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.textChanges

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign

import pt.beware.common.Localization

class ProfileActivity : CFActivity() {

    /**
     * Decides which fields stay visible and whether the room number is validated at all.
     */
    private var showRoomNumber = false

    val disposables = CompositeDisposable()
    /**
     * Lazy because findViewById only finds the view after setContentView; the first access comes
     * from setTitle inside setupUI.
     */
    internal val navBar: NavBar by lazy { findViewById<NavBar>(R.id.navbar).apply { noButtons(); setDefaultColors(); setBackButton(); setSpaceOnRight() } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupUI()
        setupObservables()
    }

    private fun setupUI() {
        setContentView(R.layout.request_form_screen)

        title = Localization.tf("Label_wdaa_user_profile")

        // True only when a room number is already stored, so the room field appears only for users
        // who have one.
        showRoomNumber = Registry.roomNumber != null

        // Hides not needed stuff
        val field = when (showRoomNumber) {
            true -> R.id.room_number_view
            false -> R.id.email
        }
        // Hides every child after the kept field except the last child, e.g. with 10 children and
        // the email at index 4, indices 5 to 8 are hidden and index 9 stays visible.
        val root = findViewById<ObservableScrollView>(R.id.root).getChildAt(0) as ViewGroup
        val index = root.indexOfChild(findViewById<EditText>(field))
        for (i in index + 1..root.childCount-2) root.getChildAt(i).visibility = View.GONE

        findViewById<TextView>(R.id.name_label).text = Localization.tf("Label_wdaa_form_name")
        findViewById<TextView>(R.id.phone_number_label).text = Localization.tf("Label_wdaa_form_phone_number")
        findViewById<TextView>(R.id.email_label).text = Localization.tf("Label_wdaa_form_email")

        if (showRoomNumber) {
            findViewById<TextView>(R.id.roomnumber_label).text = Localization.tf("Label_wdaa_form_room_number")
        }

        BaseApp.theme.setColorsOnButtonOverWhite(findViewById<Button>(R.id.book_btn))
        findViewById<Button>(R.id.book_btn).text = Localization.tf("Label_wdaa_save")

        findViewById<EditText>(R.id.name_view).setText(ConciergeUtils.getUsername())
        findViewById<EditText>(R.id.phone_number_view).setText(ConciergeUtils.getUserPhoneNumber())
        findViewById<EditText>(R.id.email).setText(Registry.email)
        if (showRoomNumber) findViewById<EditText>(R.id.room_number_view).setText(Registry.roomNumber)

        // Alerts the user when the check-in is under maintenance
        GuestHelper.get().checkInMaintenanceAndAlert(this@ProfileActivity, true)
    }

    private fun setupObservables() {
        val nameField: EditText = findViewById(R.id.name_view)
        // A name must be non-blank and fully match ConciergeFragment.NAME_REGEX;
        // distinctUntilChanged emits only when validity flips, not on every keystroke.
        val nameValid = nameField.textChanges().map { !it.isBlank() && ConciergeFragment.NAME_REGEX.matcher(it).matches() }.distinctUntilChanged()
        val emailField: EditText = findViewById(R.id.email)
        val emailValid = emailField.textChanges().map { android.util.Patterns.EMAIL_ADDRESS.matcher(it).matches() }.distinctUntilChanged()
        val phoneField: EditText = findViewById(R.id.phone_number_view)
        val phoneValid = phoneField.textChanges().map { android.util.Patterns.PHONE.matcher(it).matches() }.distinctUntilChanged()

        val roomValid: Observable<Boolean>
        if (showRoomNumber) {
            val roomField: EditText = findViewById(R.id.room_number_view)
            roomValid = roomField.textChanges().map { !it.isBlank() }.distinctUntilChanged()
        } else {
            // With no room field, this emits true once and then stays open without completing, so
            // the combined check treats the room as always valid.
            roomValid = Observable.just(true).mergeWith(Observable.never())
        }

        // Emits only after all four sources have emitted once, and is true only when every field
        // is valid.
        val formValid = Observables.combineLatest(nameValid, emailValid, phoneValid, roomValid) { nv, ev, pv, rv -> nv && ev && pv && rv }
                .distinctUntilChanged()
                .doOnNext { findViewById<Button>(R.id.book_btn).alpha = if (it) 1f else 0.5f }

        // Keeps the button's alpha tracking form validity; the value itself is only logged.
        disposables += formValid.subscribe(
                Consumer<Boolean> { Log.d(TAG, "formValid: $it") },
                Consumer<Throwable> { Log.w(TAG, "formValid: error", it) },
                Action { Log.d(TAG, "formValid: completed") })

        // share lets the shake handlers and the save handler all receive each click from a single
        // click source.
        val onSave = RxView.clicks(findViewById<Button>(R.id.book_btn)).share()

        disposables += setupShake(onSave, nameField, nameValid)

        disposables += setupShake(onSave, emailField, emailValid)

        disposables += setupShake(onSave, phoneField, phoneValid)

        // When the room field is hidden, roomValid is always true, so this handler never shakes.
        disposables += setupShake(onSave, findViewById(R.id.room_number_view), roomValid)

        // Clicks arriving before formValid has emitted are dropped, and invalid clicks are ignored
        // here and left to the shake handlers.
        disposables += onSave.withLatestFrom(formValid, BiFunction { _: Any, valid: Boolean -> valid })
                .filter { it }
                .doOnNext({ register() })
                .subscribe(Functions.emptyConsumer(),
                        Consumer<Throwable> { Log.w(TAG, "onSave: error", it) },
                        Action { Log.d(TAG, "onSave: completed") })
    }

    private fun register(): Task<Unit> {
        // Blocks repeat saves while the request is pending; only the failure path turns the button
        // back on.
        findViewById<Button>(R.id.book_btn).isEnabled = false

        // Values are written locally before the server call, so they persist even when
        // registration fails.
        if (showRoomNumber) {
            val roomNumberField: EditText = findViewById(R.id.room_number_view)
            Registry.roomNumber = roomNumberField.text.toString()
        }
        val emailField: EditText = findViewById(R.id.email)
        Registry.email = emailField.text.toString()
        val userField: EditText = findViewById(R.id.name_view)
        ConciergeUtils.saveUsername(userField.text.toString())
        val phoneNumberField: EditText = findViewById(R.id.phone_number_view)
        ConciergeUtils.savePhoneNumber(phoneNumberField.text.toString())

        // Registers the user on the server
        return registerOnServer().continueWith(Continuation<RegisterRes, Unit> {
            // The continuation runs on the UI thread executor, so it can show the dialog and
            // change the button.
            if (it.error != null) {
                AlertHelpers.buildOk(this, Localization.tf("Label_wdaa_request_failed_title"), Localization.tf("Label_wdaa_request_failed")).show()
                findViewById<Button>(R.id.book_btn).isEnabled = true
            } else {
                finish()
            }
        }, Task.UI_THREAD_EXECUTOR)
    }

    private fun registerOnServer(): Task<RegisterRes> {
        return BaseApp.interactorsFactory.conciergeServerInteractor.registerUser()
    }

    // Shakes the view on each save click while its value is invalid
    private fun setupShake(onSave: Observable<Any>, view: EditText, viewValid: Observable<Boolean>): Disposable {
        // Pairs each click with the field's latest validity and passes on only the invalid ones.
        return onSave.withLatestFrom(viewValid, BiFunction { _: Any, valid: Boolean -> valid })
                .filter { valid -> !valid }
                .doOnNext { view.shake() }
                .subscribe(Functions.emptyConsumer(),
                        Consumer<Throwable> { Log.w(TAG, "setupShake: error", it) },
                        Action { Log.d(TAG, "setupShake: completed") })
    }

    override fun onStop() {
        super.onStop()
        // Subscriptions are cleared only when the activity is finishing, so a temporary stop keeps
        // them active.
        if (isFinishing) disposables.clear()
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // Routes every title change, including the one in setupUI, to the nav bar as well.
        navBar.setTitle(title)
    }

    /**
     * Plays a 500 ms shake animation on the receiver view.
     */
    private fun View.shake(): YoYo.YoYoString = YoYo.with(Techniques.Shake).duration(500L).playOn(this)
}
