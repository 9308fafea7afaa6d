/*
 * Butter Knife binder for LandingPanelView: bind casts the source object to a View and returns a
 * new LandingPanelView_ViewBinding as the Unbinder, leaving the finder unused.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LandingPanelView_ViewBinder implements ViewBinder<LandingPanelView> {
  @Override public Unbinder bind(Finder finder, LandingPanelView target, Object source) {
    return new LandingPanelView_ViewBinding(target, (View) source);
  }
}
