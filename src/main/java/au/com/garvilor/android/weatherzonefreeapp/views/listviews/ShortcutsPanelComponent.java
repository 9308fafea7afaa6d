/*
 * Shows a shortcuts panel of rainfall, history and marine cards. The constructor gives the item a
 * generated id and hides the history or marine card when its preference flag is true. It then
 * wires each card to log an analytics event and ask the navigation helper for destination 13, 14
 * or 15. The panel carries no forecast data and reports the Shortcuts tracking classification.
 */
package au.com.garvilor.android.weatherzonefreeapp.views.listviews;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.cardview.widget.CardView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.adapters.LocalWeatherScrollHelper;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.analytics.PanelTracker;
import au.com.garvilor.android.weatherzonefreeapp.analytics.TrackedPanel;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.android.weatherzonefreeapp.views.holders.LocalWeatherViewComponent;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

public class ShortcutsPanelComponent extends LocalWeatherViewComponent implements TrackedPanel {

    private CardView mRainfall;
    private CardView mHistory;
    private CardView mMarine;

    private LocalWeatherScrollHelper.OnNavigationChangeHelper onNavigationChangeHelper;


    public ShortcutsPanelComponent(View aItemView) {
        super(aItemView);
        // View.generateViewId returns an id that does not collide with the ids generated for
        // resources.
        aItemView.setId(generateViewId());
        mRainfall = aItemView.findViewById(R.id.rainfall);
        mHistory = aItemView.findViewById(R.id.history);
        mMarine = aItemView.findViewById(R.id.marine);

        // Visibility is read only once, here, so later changes to either preference take effect
        // only when a new component is built. A missing flag counts as false, which leaves that
        // card shown.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aItemView.getContext());
        if(prefs.getBoolean(aItemView.getContext().getString(R.string.pref_key_history), false)) {
            mHistory.setVisibility(View.GONE);
        }else {
            mHistory.setVisibility(View.VISIBLE);
        }
        if(prefs.getBoolean(aItemView.getContext().getString(R.string.pref_key_marine), false)) {
            mMarine.setVisibility(View.GONE);
        }else {
            mMarine.setVisibility(View.VISIBLE);
        }
        // Each listener checks onNavigationChangeHelper at tap time, so a tap before
        // setOnNavigationChangeHelper neither logs an event nor navigates.
        mRainfall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onNavigationChangeHelper != null){
                    Analytics.Home.TapRainfallShortcut.log();
                    onNavigationChangeHelper.onNavigationItemClicked(13);
                }
            }
        });
        mHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onNavigationChangeHelper != null){
                    Analytics.Home.TapHistoryShortcut.log();
                    // History and marine taps also record that a shortcut was clicked; the
                    // rainfall tap does not.
                    UserPreferences.setShortcutsClicked(aItemView.getContext(), true);
                    onNavigationChangeHelper.onNavigationItemClicked(14);
                }
            }
        });

        mMarine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onNavigationChangeHelper != null){
                    Analytics.Home.TapMarineShortcut.log();
                    UserPreferences.setShortcutsClicked(aItemView.getContext(), true);
                    onNavigationChangeHelper.onNavigationItemClicked(15);
                }
            }
        });



    }

    @Override
    public int getType() {
        return 43;
    }

    @Override
    public boolean singleItemOnly() {
        return true;
    }

    /**
     * This is left empty because the panel's content depends only on preferences read at
     * construction, not on the weather data.
     */
    @Override
    public void setData(LocalWeather aLocalWeatherLiveData, int aActiveItemPosition) {

    }

    @Override
    public PanelTracker.PanelClassification trackingClassification() {
        return PanelTracker.PanelClassification.Shortcuts;
    }

    public void setOnNavigationChangeHelper(LocalWeatherScrollHelper.OnNavigationChangeHelper onNavigationChangeHelper) {
        this.onNavigationChangeHelper = onNavigationChangeHelper;
    }

}
