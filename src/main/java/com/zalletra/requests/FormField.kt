/*
 * Describes one form input: its kind, label, whether it is required, hint, starting value and
 * optional icon. The secondary constructor resolves a label key through Localization and builds a
 * resource icon.
 */
package com.zalletra.requests

import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import pt.beware.common.Localization
import kotlin.math.roundToInt

data class FormField(
    val type: FormFieldType, val label: String?, val required: Boolean = true, val hint: String? = null,
    val initialValue: String? = null, val icon: Image? = null
) {
    constructor(
        type: FormFieldType,
        labelKey: String?,
        required: Boolean = true,
        hint: String? = null,
        defaultValue: String? = null,
        iconRes: Int? = R.drawable.ic_field_general
    ) : this(type, Localization.tf(labelKey), required, hint, defaultValue, iconRes?.let {
        // Icon is fitted into a 15dp square
        val size = (15 * ImageUtils.density).roundToInt()
        // At density 2.0 the size is 30 pixels, used as both maximum width and height; a null
        // iconRes leaves the icon null.
        Image.res(it).apply {
            crop = false
            maxWidth = size
            maxHeight = size
            crop = true
            clipPathForCrop = null
        }
    })
}
