/*
 * Binds BccPortalActivity by passing the target, finder and source to
 * BccPortalActivity_ViewBinding and returning that object as the Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.portal;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BccPortalActivity_ViewBinder implements ViewBinder<BccPortalActivity> {
  @Override
  public Unbinder bind(Finder finder, BccPortalActivity target, Object source) {
    return new BccPortalActivity_ViewBinding<>(target, finder, source);
  }
}
