/*
 * Shows a fixed message as the whole page. instantiate stores the text in the fragment's arguments
 * under MESSAGE, and onCreateView reads it back into a centred TextView, so the text is still
 * there when Android recreates the fragment from its arguments.
 */
package com.zalletra.screens

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalletra.app.BaseApp
import com.zalletra.common.Colorizer

import kotlin.math.roundToInt

/**
 * The page shown for a view that cannot be displayed (unsupported type, missing settings): just its
 * message, centred.
 */
class UnknownTypeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 20 dp converted to pixels and rounded; for example, a density of 2.0 gives 40 px on each
        // side.
        val padding = (20 * resources.displayMetrics.density).roundToInt()
        return TextView(inflater.context).apply {
            // A fragment created without instantiate has no arguments, so its text is null and the
            // page stays empty.
            text = arguments?.getString(MESSAGE)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT))
            setPadding(padding, padding, padding, padding)
        }
    }

    companion object {
        private const val MESSAGE = "message"

        @JvmStatic
        fun instantiate(message: String): Fragment {
            val fragment = UnknownTypeFragment()
            fragment.arguments = Bundle().apply { putString(MESSAGE, message) }
            return fragment
        }
    }
}
