/*
 * Binds a GISLayersBottomSheetDialogFragment by passing target, finder and source to a new
 * GISLayersBottomSheetDialogFragment_ViewBinding, which the caller later uses to unbind the views.
 */
package au.com.garvilor.android.weatherzonefreeapp.layers.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GISLayersBottomSheetDialogFragment_ViewBinder implements ViewBinder<GISLayersBottomSheetDialogFragment> {
  @Override
  public Unbinder bind(Finder finder, GISLayersBottomSheetDialogFragment target, Object source) {
    return new GISLayersBottomSheetDialogFragment_ViewBinding<>(target, finder, source);
  }
}
