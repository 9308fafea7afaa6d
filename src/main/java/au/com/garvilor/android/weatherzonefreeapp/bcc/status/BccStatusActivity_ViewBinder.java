/*
 * Binds a BccStatusActivity by returning a new BccStatusActivity_ViewBinding built from target,
 * finder and source, which serves as its Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.status;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BccStatusActivity_ViewBinder implements ViewBinder<BccStatusActivity> {
  @Override
  public Unbinder bind(Finder finder, BccStatusActivity target, Object source) {
    return new BccStatusActivity_ViewBinding<>(target, finder, source);
  }
}
