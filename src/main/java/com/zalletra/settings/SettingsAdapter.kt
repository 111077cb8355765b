/*
 * Backs a settings list in which each AvailableSettings entry picks one of three row forms: a
 * centred text line, a labelled button, or a labelled spinner. getView sends each row to the
 * matching setup method. Button rows take their caption from getButtonText and their action from
 * getClickListener, while spinner rows are wired directly to the unit system or the app language.
 * The companion builds the default entry list from configuration and build flags, and holds
 * helpers that can be called without an adapter. The configuration is fetched when the adapter is
 * constructed, and the entity name once, on first use.
 */
package com.zalletra.settings

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.renleren.common.CFApp
import com.renleren.common.utils.CFArrayAdapter
import com.renleren.common.utils.CFArrayAdapter2
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UnitUtils
import com.renleren.common.utils.uris.GooglePlayUris
import com.zalletra.BuildConfig
import com.zalletra.LanguageSet
import com.zalletra.Pin
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.changelocation.ChangeLocationInteractor
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.guest.GuestHelper
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.util.translated
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt
import pt.beware.common.Localization

@Suppress("NestedLambdaShadowedImplicitParameter")
class SettingsAdapter(context: Context, settings: List<AvailableSettings>) : CFArrayAdapter2<SettingsAdapter.AvailableSettings, LinearLayout>(context, settings) {
    /**
     * Fetched once at construction and non-null asserted, so building the adapter before a
     * configuration exists throws; it is only passed on to the language spinner.
     */
    private val configuration: Configuration = ConfigurationManager.getConfiguration()!!
    /**
     * Read on the first MEMBER button bind and cached for the adapter's lifetime, so a later
     * entity change does not update the caption; a null entity at that moment throws.
     */
    private val entityName: String by lazy { Entity.getEntity()!!.name }

    override fun getViewTypeCount(): Int {
        return LayoutType.values().size
    }

    /**
     * View types are the LayoutType ordinals (0, 1, 2), so the list only hands back a convertView
     * that was built for the same layout type; the casts in getView depend on that.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).layoutType.ordinal
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val settingsType = getItem(position)
        return when (settingsType.layoutType) {
            LayoutType.TEXT -> setupTextRow(convertView, settingsType)
            // SPINNER and BUTTON rows share the settings_row layout and differ only in which child
            // control is made visible.
            LayoutType.SPINNER, LayoutType.BUTTON -> setupRow(settingsType, convertView as ViewGroup?, parent)
        }
    }

    /**
     * Builds the TextView in code on first use and only refreshes its text on reuse; the padding
     * is 5dp in pixels, for example 15px at density 3.0.
     */
    private fun setupTextRow(view: View?, item: AvailableSettings): View {
        var textView = view as? TextView
        if(textView == null) {
            textView = TextView(context)
            textView.gravity = Gravity.CENTER
            (5 * ImageUtils.getDensity()).roundToInt().let {
                textView.setPadding(it, it, it, it)
            }
            textView.typeface = ResourcesCompat.getFont(textView.context, R.font.opensansregular)
        }
        textView.text = getButtonText(item)
        return textView
    }

    private fun setupRow(item: AvailableSettings, convertView: ViewGroup?, parent: ViewGroup): View {
        val isNew = convertView == null
        // Children 0, 1 and 2 of settings_row are taken to be the label, button and spinner;
        // reordering the layout breaks these casts.
        val row = (convertView ?: mInflater.inflate(R.layout.settings_row, parent, false)) as ViewGroup
        val label = row.getChildAt(0) as TextView
        val button = row.getChildAt(1) as Button
        val spinner = row.getChildAt(2) as Spinner

        // Styling survives recycling, so it is applied only to a freshly inflated row.
        if (isNew) {
            label.typeface = ResourcesCompat.getFont(label.context, R.font.opensansregular)
            label.isAllCaps = true
            label.setTextColor(Color.GRAY)
        }

        label.text = item.label

        // Only the control for this row's type is made visible; a recycled row always comes from
        // the same type, so the other control keeps whatever visibility it already had.
        if (item.layoutType == LayoutType.SPINNER) {
            spinner.visibility = View.VISIBLE
            when (item) {
                // Spinner adapters and listeners are rebuilt on every bind, not only for new rows.
                AvailableSettings.LANGUAGE -> initLanguageSpinner(spinner, configuration)
                AvailableSettings.UNITS -> initUnitSpinner(spinner)
                else -> throw UnsupportedOperationException("${item.name} Does not have a spinner!")
            }

        } else {
            if (isNew) BaseApp.theme.setColorsOnButtonOverWhite(button)

            button.setPadding(0, 0, 0, 0)
            button.visibility = View.VISIBLE
            button.maxLines = 1
            button.ellipsize = TextUtils.TruncateAt.END
            // The caption stays on one line and is cut with an ellipsis at 200dp, which is a 400px
            // maximum width at density 2.0.
            button.maxWidth = (200 * ImageUtils.getDensity()).roundToInt()
            button.text = getButtonText(item)
            // Entries without an action get a null listener, which clears any listener left on a
            // recycled row.
            button.setOnClickListener(getClickListener(item))
        }
        return row
    }

    enum class LayoutType {
        BUTTON, SPINNER, TEXT
    }

    enum class AvailableSettings {
        MEMBER, LANGUAGE, UNITS, CONTENTS, RATE, PIN, ADMIN, SIGN_OUT, VERSION;

        /**
         * Decides which of the three row forms an entry uses; getItemViewType, getView and
         * setupRow all branch on it.
         */
        val layoutType: LayoutType
            get() = when (this) {
                AvailableSettings.MEMBER   -> LayoutType.BUTTON
                AvailableSettings.LANGUAGE -> LayoutType.SPINNER
                AvailableSettings.UNITS    -> LayoutType.SPINNER
                AvailableSettings.CONTENTS -> LayoutType.BUTTON
                AvailableSettings.RATE     -> LayoutType.BUTTON
                AvailableSettings.PIN      -> LayoutType.BUTTON
                AvailableSettings.ADMIN    -> LayoutType.BUTTON
                AvailableSettings.SIGN_OUT -> LayoutType.BUTTON
                VERSION                    -> LayoutType.TEXT
            }

        /**
         * Computed on every access, so labels follow a language change on the next bind. MEMBER is
         * the only label that reads the current entity, and VERSION has none because it is shown
         * as a text row.
         */
        val label: String?
            get() = when (this) {
                AvailableSettings.MEMBER   -> Localization.ttf(Entity.getEntity()?.memberChangeLabel, "Label_wdaa_settings_chooseamember")
                AvailableSettings.LANGUAGE -> Localization.tf("Label_wdaa_language")
                AvailableSettings.UNITS    -> Localization.tf("Label_wdaa_units")
                AvailableSettings.CONTENTS -> Localization.tf("Label_wdaa_contents")
                AvailableSettings.RATE     -> Localization.tf("Label_wdaa_RateUsOnTheAppStore")
                AvailableSettings.PIN      -> Localization.tf("Label_wdaa_settings_insertnewpin")
                AvailableSettings.ADMIN    -> Localization.tf("Label_wdaa_administration")
                AvailableSettings.SIGN_OUT -> Localization.tf("label_wdaa_sign_out")
                VERSION                    -> null
            }
    }

    /**
     * Only button rows call this. MEMBER, CONTENTS and PIN first run the maintenance check and
     * stop if it returns true, while RATE and ADMIN skip it. The check casts the adapter's context
     * to Activity, so a tap throws if the adapter was built with another kind of context.
     */
    private fun getClickListener(item: AvailableSettings): View.OnClickListener? {
        return when (item) {
            AvailableSettings.MEMBER   -> View.OnClickListener {
                if (GuestHelper.get().checkInMaintenanceAndAlert(context as Activity, false)) return@OnClickListener
                ImageCache.init(CFApp.getContext())
                val changeLocationInteractor: ChangeLocationInteractor = BaseApp.interactorsFactory.changeLocationInteractor
                changeLocationInteractor.changeLocation(context, false)
            }

            AvailableSettings.CONTENTS -> View.OnClickListener {
                if (GuestHelper.get().checkInMaintenanceAndAlert(context as Activity, false)) return@OnClickListener
                BaseApp.clearAndDownloadContents(context)
            }

            AvailableSettings.RATE     -> View.OnClickListener { GooglePlayUris.tryOpenForPackage(context) }

            AvailableSettings.PIN      -> View.OnClickListener {
                if (GuestHelper.get().checkInMaintenanceAndAlert(context as Activity, false)) return@OnClickListener
                Pin.showPinDialog(context)
            }

            AvailableSettings.ADMIN    -> View.OnClickListener { GuestHelper.get().startGuestAdminActivity(context) }

            AvailableSettings.SIGN_OUT -> View.OnClickListener {
                // Sign-out happens only from the positive button; choosing No or cancelling
                // dismisses the dialog with no other effect.
                AlertDialog.Builder(context)
                    .setTitle(Localization.tf("label_wdaa_sign_out"))
                    .setMessage(Localization.tf("label_wdaa_sign_out_confirm"))
                    .setPositiveButton(Localization.tf("Label_wdaa_yes"), { _, _ ->
                        GuestHelper.analytics().signOut()
                        val helper = GuestHelper.get()
                        helper.resetDeviceManually(context)
                    })
                    .setNegativeButton(Localization.tf("Label_wdaa_no"), null)
                    .setCancelable(true)
                    .show()
            }

            else                       -> {
                // Reached by VERSION, LANGUAGE and UNITS, none of which is a button row.
                Log.w(TAG, "${item.name} does not have a click listener")
                null
            }
        }
    }

    private fun initUnitSpinner(unitSpinner: Spinner) {
        val systems = enumValues<UnitUtils.System>()
        // Shows each unit system by its translated name
        val arrayAdapter = object : CFArrayAdapter<UnitUtils.System>(context, R.layout.unit_spinner_item, systems) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as? TextView)?.text = systems[position].translated()
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                (view as? TextView)?.text = systems[position].translated()
                return view
            }
        }
        arrayAdapter.setDropDownViewResource(R.layout.unit_spinner_item)

        unitSpinner.adapter = arrayAdapter
        // The spinner position equals the enum ordinal because systems comes from enumValues in
        // declaration order; the listener is attached only after this call.
        unitSpinner.setSelection(UnitUtils.getSystem().ordinal)
        unitSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                // Maps the picked position back to the enum value and stores it as the active
                // system.
                val system = systems[i]
                Log.d("SETTINGS", "Set system name: " + system.translated())
                UnitUtils.setSystem(system)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

    }

    /**
     * Throws for the two spinner entries; setupRow and setupTextRow only call it for button and
     * text rows.
     */
    private fun getButtonText(item: AvailableSettings): String? =
        when (item) {
            AvailableSettings.MEMBER   -> entityName
            AvailableSettings.CONTENTS -> Localization.tf("Label_wdaa_update_now")
            AvailableSettings.VERSION  -> getVersionName(context)
            AvailableSettings.RATE     -> Localization.tf("Label_wdaa_Go")
            AvailableSettings.PIN      -> Localization.tf("Label_wdaa_settings_change")
            AvailableSettings.ADMIN    -> Localization.tf("Label_wdaa_Go")
            AvailableSettings.SIGN_OUT -> Localization.tf("Label_wdaa_Go")
            AvailableSettings.UNITS,
            AvailableSettings.LANGUAGE -> throw UnsupportedOperationException("${item.name} doesn't have a button text")
        }

    companion object {

        private val TAG = "SettingsAdapter"

        /**
         * Returns a fresh list on each access, and ADMIN, SIGN_OUT and VERSION are never included.
         * For example, with one language, member change not allowed and allowCustomerSet on,
         * [MEMBER, LANGUAGE, UNITS, CONTENTS, RATE, PIN] becomes [UNITS, CONTENTS, RATE, PIN], and
         * then PIN moves to the front to give [PIN, UNITS, CONTENTS, RATE].
         */
        @JvmStatic
        val defaultOptions: List<AvailableSettings>
            get() {
                val configuration = ConfigurationManager.getConfiguration()!!

                val list = mutableListOf(
                    AvailableSettings.MEMBER,
                    AvailableSettings.LANGUAGE,
                    AvailableSettings.UNITS,
                    AvailableSettings.CONTENTS,
                    AvailableSettings.RATE,
                    AvailableSettings.PIN
                                        )

                if (configuration.langs.size <= 1) list.remove(AvailableSettings.LANGUAGE)
                // MEMBER stays only when the configuration allows changing member and a member has
                // already been chosen.
                if (!(configuration.canChangeMember() && Registry.hasChoseMember)) list.remove(AvailableSettings.MEMBER)
                if (BuildConfig.allowCustomerSet) {
                    (AvailableSettings.PIN).let {
                        // takeIf yields null both when PIN is missing (index -1) and when it is
                        // already first (index 0), so the move is skipped in both cases.
                        val index = list.indexOf(it).takeIf { it > 0 };
                        if(index != null) {
                            list.removeAt(index)
                            list.add(0, it)
                        }
                    }
                } else
                    list.remove(AvailableSettings.PIN)
                return list
            }

        /**
         * Callable without an adapter instance; runnable, if given, runs after a new language has
         * been applied and any settings screen reloaded.
         */
        fun initLanguageSpinner(spinner: Spinner, configuration: Configuration, runnable: Runnable? = null) {
            val context = spinner.context
            val languageSet = LanguageSet(context.applicationContext, configuration)
            val langs = languageSet.langs
            val adapter = CFArrayAdapter(context, R.layout.unit_spinner_item, langs)
            adapter.setDropDownViewResource(R.layout.unit_spinner_item)
            spinner.adapter = adapter
            // Detach the listener so restoring the current selection doesn't count as a change
            spinner.onItemSelectedListener = null
            spinner.setSelection(languageSet.indexOfCurrentLang, false)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    // Ignores a selection equal to the current language, so picking it again
                    // triggers no reload.
                    if (Localization.getCurrentLang() == languageSet.langs[position]) return
                    languageSet.setNewLanguage(position)
                    (context as? SettingsActivity)?.reload()
                    runnable?.run()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }

        /**
         * Reads the name and code of this app's own package; if the package manager cannot find
         * it, the error is logged and null is returned, which leaves the version row empty.
         */
        internal fun getVersionName(context: Context): String? {
            return try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val versionName = packageInfo.versionName
                val versionCode = packageInfo.versionCode
                "Stayly version " + versionName + " build " + versionCode + (if (versionCode != 860) " source 860" else "")
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w(TAG, e)
                null
            }
        }

        @JvmStatic
        fun setSystemLangInBackgroundIfGuestPhone(context: Context, languageCode: String) {
        }
    }

}
