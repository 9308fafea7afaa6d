// Stand-in for Google Analytics v4's HitBuilders: each builder makes a plain map of hit fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each build copies the fields and adds the hit type under "t"; Google Analytics' own builders use
 * ampersand-prefixed keys such as "&t" and "&ec".
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public ScreenViewBuilder setCustomDimension(int index, String value) {
            fields.put("cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(fields);
            hit.put("t", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder() {
        }

        public EventBuilder(String category, String action) {
            fields.put("ec", category);
            fields.put("ea", action);
        }

        public EventBuilder setAction(String action) {
            fields.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("el", label);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(fields);
            hit.put("t", "event");
            return hit;
        }
    }
}
