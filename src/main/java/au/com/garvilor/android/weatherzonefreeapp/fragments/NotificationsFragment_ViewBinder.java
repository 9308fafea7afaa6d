/*
 * Binds a NotificationsFragment by handing target, finder and source to a new
 * NotificationsFragment_ViewBinding, which is returned as the Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NotificationsFragment_ViewBinder implements ViewBinder<NotificationsFragment> {
  @Override
  public Unbinder bind(Finder finder, NotificationsFragment target, Object source) {
    return new NotificationsFragment_ViewBinding<>(target, finder, source);
  }
}
