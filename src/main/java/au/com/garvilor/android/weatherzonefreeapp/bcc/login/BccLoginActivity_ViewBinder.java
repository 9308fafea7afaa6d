/*
 * Binds BccLoginActivity by passing the target, finder and source to BccLoginActivity_ViewBinding
 * and returning that object as the Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BccLoginActivity_ViewBinder implements ViewBinder<BccLoginActivity> {
  @Override
  public Unbinder bind(Finder finder, BccLoginActivity target, Object source) {
    return new BccLoginActivity_ViewBinding<>(target, finder, source);
  }
}
