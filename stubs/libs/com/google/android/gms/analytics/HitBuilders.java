// Stand-in for Google Analytics v4's com.google.android.gms.analytics.HitBuilders (play-services-analytics
// is not served by any registry). Each builder holds the parameters set on it, in order, and build()
// returns them with the hit type ("&t") last. Parameter names follow the Measurement Protocol.
// Written from the app's callers (app/Analytics.kt).
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final String hitType;
        private final Map<String, String> params = new LinkedHashMap<>();

        HitBuilder(String hitType) {
            this.hitType = hitType;
        }

        /**
         * In this stub set is package-private, unlike Google Analytics v4, where set(paramName,
         * paramValue) is public, so code outside this package can add parameters only through the
         * named setters here.
         */
        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            params.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>(params);
            hit.put("&t", hitType);
            return hit;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("&utc", category);
        }

        public TimingBuilder setVariable(String variable) {
            return set("&utv", variable);
        }

        public TimingBuilder setLabel(String label) {
            return set("&utl", label);
        }

        public TimingBuilder setValue(long value) {
            return set("&utt", Long.toString(value));
        }
    }
}
