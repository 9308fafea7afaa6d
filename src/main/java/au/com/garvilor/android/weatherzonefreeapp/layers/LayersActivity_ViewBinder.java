/*
 * Binds a LayersActivity by returning a new LayersActivity_ViewBinding built from target, finder
 * and source, which serves as its Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp.layers;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LayersActivity_ViewBinder implements ViewBinder<LayersActivity> {
  @Override
  public Unbinder bind(Finder finder, LayersActivity target, Object source) {
    return new LayersActivity_ViewBinding<>(target, finder, source);
  }
}
