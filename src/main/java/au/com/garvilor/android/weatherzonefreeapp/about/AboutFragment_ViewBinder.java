/*
 * Binds AboutFragment by casting the source to a View and passing it to AboutFragment_ViewBinding.
 */
package au.com.garvilor.android.weatherzonefreeapp.about;

import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AboutFragment_ViewBinder implements ViewBinder<AboutFragment> {
  @Override
  public Unbinder bind(Finder finder, AboutFragment target, Object source) {
    // A source that is not a View throws ClassCastException here.
    return new AboutFragment_ViewBinding(target, (View) source);
  }
}
