/*
 * Configuration screen for the large widget. It overrides only saving: it logs a debug line and
 * stores one WidgetSettings, with 4 as the second argument, under this widget's id through
 * AdProviderPrefs.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.util.Log;

import au.com.garvilor.android.weatherzonefreeapp.model.WidgetSettings;
import au.com.garvilor.android.weatherzonefreeapp.providers.AdProviderPrefs;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;

public class WidgetConfigurationActivityLarge extends WidgetConfigurationActivity {

    @Override
        void saveWidgetPrefs(boolean pro)
        {
            WidgetSettings widgetSettings = new WidgetSettings(true,4, pro);
            Logger.log(Log.DEBUG,"GarvilorWidgetConfigurationActivity", "Saving prefs");
            AdProviderPrefs.getInstance().saveWidgetSettings(getApplicationContext(), this.appWidgetId, widgetSettings);

        }
    }
