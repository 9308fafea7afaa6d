/*
 * Binds BccLoginFragment by casting the source to a View and passing it to
 * BccLoginFragment_ViewBinding.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.login;

import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BccLoginFragment_ViewBinder implements ViewBinder<BccLoginFragment> {
  @Override
  public Unbinder bind(Finder finder, BccLoginFragment target, Object source) {
    // A source that is not a View throws ClassCastException here.
    return new BccLoginFragment_ViewBinding(target, (View) source);
  }
}
