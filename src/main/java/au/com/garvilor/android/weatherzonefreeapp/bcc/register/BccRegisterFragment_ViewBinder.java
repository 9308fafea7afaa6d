/*
 * Binds BccRegisterFragment by casting the source to a View and passing it to
 * BccRegisterFragment_ViewBinding.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.register;

import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BccRegisterFragment_ViewBinder implements ViewBinder<BccRegisterFragment> {
  @Override
  public Unbinder bind(Finder finder, BccRegisterFragment target, Object source) {
    // A source that is not a View throws ClassCastException here.
    return new BccRegisterFragment_ViewBinding(target, (View) source);
  }
}
