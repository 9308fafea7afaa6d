/*
 * Binds BccAlertActivity by passing the target, finder and source to BccAlertActivity_ViewBinding
 * and returning that object as the Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.alert;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BccAlertActivity_ViewBinder implements ViewBinder<BccAlertActivity> {
  @Override
  public Unbinder bind(Finder finder, BccAlertActivity target, Object source) {
    return new BccAlertActivity_ViewBinding<>(target, finder, source);
  }
}
