/*
 * Overloads the library setupWithEditText and setupWithNumericEditText so callers pass only the
 * starting text, with localized OK and Cancel labels filled in. The three-argument calls resolve
 * to the library versions, not back to these.
 */
@file:JvmName("AlertHelpersKt")

package com.zalletra.ui

import android.support.v7.app.AlertDialog
import android.widget.EditText
import com.renleren.common.extensions.AlertDialogWrapper
import com.renleren.common.extensions.setupWithEditText
import com.renleren.common.extensions.setupWithNumericEditText
import io.reactivex.Maybe
import pt.beware.common.Localization

fun AlertDialog.Builder.setupWithEditText(
    initialValue: String = ""
): Pair<Maybe<String>, EditText> = setupWithEditText(
    initialValue,
    Localization.tf("ok"),
    Localization.tf("Label_wdaa_cancel")
)

fun AlertDialog.Builder.setupWithNumericEditText(
    initialValue: String = ""
): AlertDialogWrapper = setupWithNumericEditText(
    initialValue,
    Localization.tf("ok"),
    Localization.tf("Label_wdaa_cancel")
)
