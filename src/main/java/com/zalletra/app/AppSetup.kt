package com.zalletra.app

import android.content.res.Configuration
import android.content.res.Resources
import com.zalletra.common.EntityTheme
import com.zalletra.common.EntityThemeImpl

/** Whether the device's screen is tablet sized (large or bigger). */
fun isTablet(): Boolean =
        (Resources.getSystem().configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

/** The theme the screens take their colours and styles from, after the entity's configuration. */
fun createTheme(): EntityTheme = EntityThemeImpl()
