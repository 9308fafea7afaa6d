/*
 * Connects a LandingPanelView to the child views found under a source view, writing seventeen
 * views (text labels, two image icons and three clickable frames) into the panel's fields by
 * resource id, and later clears those fields. The constructor must run after the panel's layout is
 * present under source. unbind reverses the binding exactly once, and the binding holds the panel
 * in target between the two calls.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import au.com.garvilor.android.weatherzonefreeapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LandingPanelView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is how a second unbind call is
   * detected.
   */
  private LandingPanelView target;

  @UiThread
  public LandingPanelView_ViewBinding(LandingPanelView target, View source) {
    this.target = target;

    // Each lookup throws at once, naming the field, when the id is absent under source or the view
    // is not of the requested class. A layout that drops or retypes one of these ids therefore
    // breaks binding rather than leaving a null field.
    target.textNowLabel = Utils.findRequiredViewAsType(source, R.id.text_now, "field 'textNowLabel'", TextView.class);
    target.textUpdated = Utils.findRequiredViewAsType(source, R.id.text_updated_time, "field 'textUpdated'", TextView.class);
    target.textTempNow = Utils.findRequiredViewAsType(source, R.id.text_temp_now, "field 'textTempNow'", TextView.class);
    target.iconTrendTemp = Utils.findRequiredViewAsType(source, R.id.icon_trend_temp, "field 'iconTrendTemp'", ImageView.class);
    target.textFeelsLike = Utils.findRequiredViewAsType(source, R.id.text_feelslike, "field 'textFeelsLike'", TextView.class);
    target.textRain = Utils.findRequiredViewAsType(source, R.id.text_rain, "field 'textRain'", TextView.class);
    target.textWind = Utils.findRequiredViewAsType(source, R.id.text_wind, "field 'textWind'", TextView.class);
    target.textRadar = Utils.findRequiredViewAsType(source, R.id.text_radar, "field 'textRadar'", TextView.class);
    target.textForecastDayName = Utils.findRequiredViewAsType(source, R.id.text_forecast_day_name, "field 'textForecastDayName'", TextView.class);
    target.iconForecast = Utils.findRequiredViewAsType(source, R.id.icon_forecast, "field 'iconForecast'", ImageView.class);
    target.textForecastTemps = Utils.findRequiredViewAsType(source, R.id.text_forecast_temps, "field 'textForecastTemps'", TextView.class);
    target.textForecastPrecis = Utils.findRequiredViewAsType(source, R.id.text_forecast_precis, "field 'textForecastPrecis'", TextView.class);
    target.textForecastRain = Utils.findRequiredViewAsType(source, R.id.text_forecast_rain, "field 'textForecastRain'", TextView.class);
    target.obsClickable = Utils.findRequiredViewAsType(source, R.id.obs_clickable, "field 'obsClickable'", FrameLayout.class);
    target.forecastClickable = Utils.findRequiredViewAsType(source, R.id.forecast_clickable, "field 'forecastClickable'", FrameLayout.class);
    target.captionClickable = Utils.findRequiredViewAsType(source, R.id.caption_clickable, "field 'captionClickable'", FrameLayout.class);
    target.textCaption = Utils.findRequiredViewAsType(source, R.id.text_caption, "field 'textCaption'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads target into a local and clears the field before touching the views, so a repeat call
    // throws IllegalStateException instead of clearing an already released panel.
    LandingPanelView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the old views go with the layout; any new field bound in the
    // constructor needs a matching line here.
    target.textNowLabel = null;
    target.textUpdated = null;
    target.textTempNow = null;
    target.iconTrendTemp = null;
    target.textFeelsLike = null;
    target.textRain = null;
    target.textWind = null;
    target.textRadar = null;
    target.textForecastDayName = null;
    target.iconForecast = null;
    target.textForecastTemps = null;
    target.textForecastPrecis = null;
    target.textForecastRain = null;
    target.obsClickable = null;
    target.forecastClickable = null;
    target.captionClickable = null;
    target.textCaption = null;
  }
}
