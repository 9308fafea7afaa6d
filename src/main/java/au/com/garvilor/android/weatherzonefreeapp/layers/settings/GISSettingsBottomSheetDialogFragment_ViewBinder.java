/*
 * Binds a GISSettingsBottomSheetDialogFragment by passing target, finder and source to a new
 * GISSettingsBottomSheetDialogFragment_ViewBinding, which the caller later uses to unbind the
 * views.
 */
package au.com.garvilor.android.weatherzonefreeapp.layers.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GISSettingsBottomSheetDialogFragment_ViewBinder implements ViewBinder<GISSettingsBottomSheetDialogFragment> {
  @Override
  public Unbinder bind(Finder finder, GISSettingsBottomSheetDialogFragment target, Object source) {
    return new GISSettingsBottomSheetDialogFragment_ViewBinding<>(target, finder, source);
  }
}
