/*
 * Shared UI setup: builds the header logo view and sizes it to the loaded image's aspect ratio,
 * styles text views, and picks the app language from the configuration's language list. The logo
 * listener stores the computed height in sLastLogoHeight, so later logo views start at the last
 * known height before their own image loads. Language selection narrows the list to one Lang and
 * applies it to localization and, on guest phones, to the system language as well.
 */
package com.zalletra.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleren.common.CFApp;
import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.LocalizationUtils;
import com.renleren.common.utils.LocalizationUtils.Lang;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.TripleTapTouchListener;
import com.renleren.common.utils.UIL;
import com.zalletra.Pin;
import com.zalletra.R;
import com.zalletra.services.ConfigurationManager;
import com.zalletra.services.Entity;
import com.zalletra.settings.SettingsAdapter;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Locale;

import pt.beware.common.Localization;

public final class SetupHelpers {

    private static final String TAG = SetupHelpers.class.getSimpleName();

    /**
     * Logo height in pixels from the latest completed load. It is 0 until a load completes, so the
     * first logo view starts with zero height.
     */
    static int sLastLogoHeight;

    public static final String NO_BACK = "NO_BACK";

    public static int sTypefaceMdpi = R.font.opensansregular;
    private static SimpleImageLoadingListener sLogoLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage == null) {
                Log.w(TAG, "SimpleImageLoadingListener loaded image (" + imageUri + ") is null");
                return;
            }
            // Scales the image height to the full screen width. For example, a 400×200 bitmap on a
            // 1080-pixel-wide screen gives ceil(200/400*1080) = 540.
            sLastLogoHeight = (int) Math.ceil((float) loadedImage.getHeight() / (float) loadedImage.getWidth() * view.getResources().getDisplayMetrics().widthPixels);

            // The view is relaid out and faded in only when the height actually changes, so a view
            // already at the right size is left alone.
            if (view.getLayoutParams().height != sLastLogoHeight) {
                view.getLayoutParams().height = sLastLogoHeight;
                view.requestLayout();
                FadeInBitmapDisplayer.animate(view, 200);
            }
        }
    };

    private SetupHelpers() {}


    public static int getLastLogoHeight() {
        return sLastLogoHeight;
    }

    public static ImageView getLogoView(Activity activity) {
        return setupLogoView(new ImageView(activity));
    }

    /**
     * Existing layout params keep their type and only get the stored height; a view with no params
     * gets full-width AbsListView params instead.
     */
    public static ImageView setupLogoView(final ImageView logoImageView) {
        logoImageView.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams logoLayoutParams = logoImageView.getLayoutParams();
        if (logoLayoutParams != null) {
            logoLayoutParams.height = sLastLogoHeight;
        } else {
            logoImageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sLastLogoHeight));
        }
        logoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        UIL.load(UIL.getUri(Entity.getEntity().getLogoBC()), logoImageView, sLogoLoadingListener);

        // A triple tap on the logo opens the PIN dialog.
        TripleTapTouchListener.set(logoImageView, v -> {
            Pin.showPinDialog(logoImageView.getContext());
            return true;
        });
        return logoImageView;
    }

    public static void setTextViewStyle(TextView textView) {
        textView.setTextSize(15);
        ViewExtensions.setFont(textView, sTypefaceMdpi);
    }

// - Language

    public static void chooseBestLanguageConfig() {
        chooseBestLanguage(ConfigurationManager.getConfiguration().getLangs());
    }

    /**
     * With an empty list, it shows an error toast and changes nothing. A single language is
     * applied even when it already matches. Otherwise, the best match is applied only when its
     * code differs from the current locale's string form, for example "pt" against a current "en".
     */
    private static void chooseBestLanguage(List<LocalizationUtils.Lang> availableLanguages) {
        final Locale currentLocale = Localization.getCurrentLocale();

        if (availableLanguages.isEmpty()) {
            Log.e(TAG, "Entity doesn't have any languages!");
            CodeUtils.toast("Error: No Languages!");
            return;
        } else if (availableLanguages.size() == 1) {
            setCorrectLanguageAndSystemLanguageIfGP(availableLanguages.get(0).getCode());
            return;
        }
        Lang lang = pickLang(availableLanguages);
        if (currentLocale == null || !lang.getCode().equals(currentLocale.toString())) {
            setCorrectLanguageAndSystemLanguageIfGP(lang.getCode());
        }
    }

    @Nullable
    public static Lang pickLang(@Nullable List<Lang> languages) {
        if (languages == null || languages.isEmpty()) return null;

        final Locale currentLocale = Localization.getCurrentLocale();
        return Lang.getBest(languages, currentLocale, LocalizationUtils.getSystemLocale(), languages.get(0).getLocale());
    }

    @Nullable
    public static Lang pickLangPreferEn(@Nullable List<Lang> languages) {
        if (languages == null || languages.isEmpty()) return null;

        final Locale currentLocale = Localization.getCurrentLocale();
        return Lang.getBest(languages, currentLocale, LocalizationUtils.getSystemLocale(), Locale.ENGLISH, languages.get(0).getLocale());
    }

    /**
     * The app localization is switched first; the system language follows in the background only
     * on guest phones.
     */
    public static void setCorrectLanguageAndSystemLanguageIfGP(String lang) {
        Localization.setCorrectLanguage(lang);

        // Set system language to same as entity
        SettingsAdapter.setSystemLangInBackgroundIfGuestPhone(CFApp.getContext(), lang);
    }
}
