/*
 * Configuration screen for the flat large widget: loadPreferences fills it from
 * widget_large_settings, and saveWidgetPrefs stores the chosen values through AdProviderPrefs.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.model.WidgetSettings;
import au.com.garvilor.android.weatherzonefreeapp.providers.AdProviderPrefs;

public class WidgetConfigurationActivityFlatLarge extends FlatWidgetConfigurationActivity {

    @Override
    public void loadPreferences() {
        addPreferencesFromResource(R.xml.widget_large_settings);
    }

    @Override
    void saveWidgetPrefs(boolean pro) {
        // The second argument is 3, where the small, medium and large screens pass 1, 2 and 4.
        WidgetSettings widgetSettings = new WidgetSettings(true, 3, pro);
        AdProviderPrefs.getInstance().saveWidgetLocation(getApplicationContext(), this.appWidgetId, this.widgetLocation);
        // Clock enabled, clock app and show date are saved without appWidgetId. Location,
        // settings, theme, transparency and tap action are saved under this widget's id.
        AdProviderPrefs.getInstance().saveClockEnabled(getApplicationContext(), this.clockEnabled);
        AdProviderPrefs.getInstance().saveWidgetSettings(getApplicationContext(), this.appWidgetId, widgetSettings);

        AdProviderPrefs.getInstance().saveClockApp(getApplicationContext(), this.clockPackage, this.clockClass);
        AdProviderPrefs.getInstance().saveShowDate(getApplicationContext(), this.showDate);
        AdProviderPrefs.getInstance().saveWidgetTheme(getApplicationContext(), this.appWidgetId, this.widgetTheme);

        AdProviderPrefs.getInstance().saveWidgetTransparency(getApplicationContext(), this.appWidgetId, this.widgetTransparency);

        AdProviderPrefs.getInstance().saveWidgetTapAction(getApplicationContext(), this.appWidgetId, this.tapAction);


    }
}
