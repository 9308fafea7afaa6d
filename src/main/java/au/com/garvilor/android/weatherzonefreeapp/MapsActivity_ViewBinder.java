/*
 * Binds MapsActivity by passing the target, finder and source to MapsActivity_ViewBinding and
 * returning that object as the Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MapsActivity_ViewBinder implements ViewBinder<MapsActivity> {
  @Override
  public Unbinder bind(Finder finder, MapsActivity target, Object source) {
    return new MapsActivity_ViewBinding<>(target, finder, source);
  }
}
