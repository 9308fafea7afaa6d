/*
 * Binds OpenSourceLicensesActivity by passing the target, finder and source to
 * OpenSourceLicensesActivity_ViewBinding and returning that object as the Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OpenSourceLicensesActivity_ViewBinder implements ViewBinder<OpenSourceLicensesActivity> {
  @Override
  public Unbinder bind(Finder finder, OpenSourceLicensesActivity target, Object source) {
    return new OpenSourceLicensesActivity_ViewBinding<>(target, finder, source);
  }
}
