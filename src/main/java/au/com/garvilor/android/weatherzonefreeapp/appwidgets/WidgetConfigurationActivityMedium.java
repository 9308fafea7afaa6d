/*
 * Configuration screen for the medium widget; on save it stores a WidgetSettings with 2 as the
 * second argument under this widget's id through AdProviderPrefs.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import au.com.garvilor.android.weatherzonefreeapp.model.WidgetSettings;
import au.com.garvilor.android.weatherzonefreeapp.providers.AdProviderPrefs;

public class WidgetConfigurationActivityMedium extends WidgetConfigurationActivity {

    @Override
    void saveWidgetPrefs(boolean pro) {
        WidgetSettings widgetSettings = new WidgetSettings(true, 2, pro);
        AdProviderPrefs.getInstance().saveWidgetSettings(getApplicationContext(), this.appWidgetId, widgetSettings);
    }
}
