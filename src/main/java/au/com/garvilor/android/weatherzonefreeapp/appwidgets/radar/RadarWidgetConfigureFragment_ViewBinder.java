/*
 * Binds RadarWidgetConfigureFragment by casting the source to a View and passing it to
 * RadarWidgetConfigureFragment_ViewBinding.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets.radar;

import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RadarWidgetConfigureFragment_ViewBinder implements ViewBinder<RadarWidgetConfigureFragment> {
  @Override
  public Unbinder bind(Finder finder, RadarWidgetConfigureFragment target, Object source) {
    // A source that is not a View throws ClassCastException here.
    return new RadarWidgetConfigureFragment_ViewBinding(target, (View) source);
  }
}
