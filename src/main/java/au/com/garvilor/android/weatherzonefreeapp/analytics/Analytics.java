/*
 * Gathers the app's analytics calls in one place: Event constants, enum trackers, user properties
 * and panel tracking all end in record, which appends a line of text to a process-wide list and
 * writes it to the debug log. One Analytics instance holds user properties; events need no
 * instance. recordedEvents hands out a copy of that list.
 */
package au.com.garvilor.android.weatherzonefreeapp.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import analytics.AnalyticsProperty;

/**
 * The app's analytics events. The analytics services cannot be reached, so events and user
 * properties are recorded in this process (and in the log) and sent nowhere.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    /**
     * Shared by every instance, tracker and thread; the synchronized wrapper lets record be called
     * from any thread.
     */
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());
    private static Analytics sInstance;
    /**
     * Latest value of each user property; setting a name again replaces its value.
     */
    private final Map<String, String> mProperties = new HashMap<>();

    private Analytics() {
    }

    /**
     * The context is not used; the first call creates the single instance and later calls return
     * it, the method lock keeping two threads from both creating one.
     */
    public static synchronized Analytics get(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public static Analytics getInstance(Context context) {
        return get(context);
    }

    /** Events recorded so far, oldest first. */
    public static List<String> recordedEvents() {
        // A snapshot: later records do not change the returned list.
        return new ArrayList<>(sEvents);
    }

    /**
     * Package-private, so only code in this package appends entries.
     */
    static void record(String name) {
        sEvents.add(name);
        Log.d(TAG, name);
    }

    public synchronized void setUserProperty(String name, String value) {
        mProperties.put(name, value);
        // Each set is also recorded as a UserProperty name=value line, even when the value is
        // unchanged.
        record("UserProperty " + name + "=" + value);
    }

    public synchronized String getUserProperty(String name) {
        return mProperties.get(name);
    }

    public void setProperty(AnalyticsProperty property, String value) {
        // The property's name() is the stored key, so a property and an event of the same name
        // share one entry.
        setUserProperty(property.name(), value);
    }

    public void setProperty(AnalyticsEvent event, String value) {
        setUserProperty(event.name(), value);
    }

    public void logEvent(AnalyticsEvent event, Bundle params) {
        // Params are appended in the bundle's string form; a null bundle adds nothing.
        record(event.name() + (params != null ? " " + params : ""));
    }

    public static class Event {
        private final String mName;

        public Event(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * Every call records again; Event does not suppress repeats.
         */
        public void log() {
            record(mName);
        }
    }

    public static final class PageView {
        public static final Event AboutUs = new Event("PageView AboutUs");
        public static final Event Subscription = new Event("PageView Subscription");
        public static final Event Settings = new Event("PageView Settings");
        public static final Event News = new Event("PageView News");
        public static final Event NationalRadar = new Event("PageView NationalRadar");
        public static final Event SynopticCharts = new Event("PageView SynopticCharts");
        public static final Event Calendar = new Event("PageView Calendar");

        public static final class BCC {
            public static final Event Login = new Event("PageView BCC Login");
            public static final Event Portal = new Event("PageView BCC Portal");
        }
    }

    public static final class StickyBanner {
        public static final class Viewed {
            public static final Event CalendarForecast = new Event("StickyBanner Viewed CalendarForecast");
            public static final Event Radar = new Event("StickyBanner Viewed Radar");
        }

        public static final class NotViewed {
            public static final Event CalendarForecast = new Event("StickyBanner NotViewed CalendarForecast");
            public static final Event Radar = new Event("StickyBanner NotViewed Radar");
        }
    }

    /**
     * Reports each panel of a page once: panels already reported stay quiet until reset().
     */
    public static class PanelTracking {
        private final String mPage;
        /**
         * Panels already reported as viewed; scrolled-past panels have their own set, so one panel
         * can be reported once in each.
         */
        private final Set<PanelTracker.PanelClassification> mViewed = new HashSet<>();
        private final Set<PanelTracker.PanelClassification> mScrolledPast = new HashSet<>();

        PanelTracking(String page) {
            mPage = page;
        }

        public synchronized void trackViewedPanelsAndScrolledPastPanels(
                ArrayList<PanelTracker.PanelClassification> viewed,
                ArrayList<PanelTracker.PanelClassification> scrolledPast) {
            for (PanelTracker.PanelClassification panel : viewed) {
                // add returns false for a panel already in the set, so only first sightings are
                // recorded: for viewed [A, B] after an earlier [A], only B is recorded.
                if (mViewed.add(panel)) {
                    record("Panel " + mPage + " Viewed " + panel);
                }
            }
            for (PanelTracker.PanelClassification panel : scrolledPast) {
                if (mScrolledPast.add(panel)) {
                    record("Panel " + mPage + " ScrolledPast " + panel);
                }
            }
        }

        /**
         * After reset, the next call reports every panel it is given again.
         */
        public synchronized void reset() {
            mViewed.clear();
            mScrolledPast.clear();
        }
    }

    public static final class Panel {
        public static final class Tracking {
            /**
             * Static instances shared by the whole app, so a reset from anywhere affects every
             * user of that tracker.
             */
            public static final PanelTracking CalendarTemperature = new PanelTracking("CalendarTemperature");
            public static final PanelTracking CalendarRainfall = new PanelTracking("CalendarRainfall");
        }
    }

    public static final class Location {
        public static final Event SearchForLocation = new Event("Location SearchForLocation");
    }

    public static final class ProSubscriptionRequiredPopup {
        public static final class ProRadarLayers {
            public static final Event PopupAppeared = new Event("ProRadarLayers PopupAppeared");
            public static final Event PopupDismissed = new Event("ProRadarLayers PopupDismissed");
            public static final Event UpgradeFromPopup = new Event("ProRadarLayers UpgradeFromPopup");
        }
    }

    public static final class Settings {
        public static final Event ChangeUnits = new Event("Settings ChangeUnits");
    }

    public static final class Home {
        public static final Event TapRainfallShortcut = new Event("Home TapRainfallShortcut");
        public static final Event TapHistoryShortcut = new Event("Home TapHistoryShortcut");
        public static final Event TapMarineShortcut = new Event("Home TapMarineShortcut");
    }

    public static final class SubscriptionPage {
        public static final Event TapSignupAdFree = new Event("SubscriptionPage TapSignupAdFree");
        public static final Event TapSignupPro = new Event("SubscriptionPage TapSignupPro");
    }

    public static final class Account {
        public static final Event Logout = new Event("Account Logout");
    }

    public enum AnalyticsTracker {
        LOGIN, ACCOUNT_DELETED;

        public void track() {
            // Records Account LOGIN or Account ACCOUNT_DELETED.
            record("Account " + name());
        }
    }

    public enum Screens {
        BccPortal;

        /**
         * Each constant builds its own Event once, named Screen plus the constant's name, as in
         * Screen BccPortal.
         */
        public final Event event = new Event("Screen " + name());
    }

    public static final class Bcc {
        public enum Register {
            VIEWED, COMPLETED;

            public void log() {
                // Records Bcc Register VIEWED or Bcc Register COMPLETED on every call.
                record("Bcc Register " + name());
            }
        }
    }
}
