/*
 * Binds WeatherPhotographyActivity by passing the target, finder and source to
 * WeatherPhotographyActivity_ViewBinding and returning that object as the Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WeatherPhotographyActivity_ViewBinder implements ViewBinder<WeatherPhotographyActivity> {
  @Override
  public Unbinder bind(Finder finder, WeatherPhotographyActivity target, Object source) {
    return new WeatherPhotographyActivity_ViewBinding<>(target, finder, source);
  }
}
