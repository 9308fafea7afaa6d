/*
 * Binds BccRegisterActivity by passing the target, finder and source to
 * BccRegisterActivity_ViewBinding and returning that object as the Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.register;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BccRegisterActivity_ViewBinder implements ViewBinder<BccRegisterActivity> {
  @Override
  public Unbinder bind(Finder finder, BccRegisterActivity target, Object source) {
    return new BccRegisterActivity_ViewBinding<>(target, finder, source);
  }
}
