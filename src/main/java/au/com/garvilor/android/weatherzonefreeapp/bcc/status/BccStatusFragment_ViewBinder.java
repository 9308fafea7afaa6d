/*
 * Binds BccStatusFragment by casting source to View for BccStatusFragment_ViewBinding; the finder
 * is unused, and a source that is not a View throws ClassCastException.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.status;

import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BccStatusFragment_ViewBinder implements ViewBinder<BccStatusFragment> {
  @Override
  public Unbinder bind(Finder finder, BccStatusFragment target, Object source) {
    return new BccStatusFragment_ViewBinding(target, (View) source);
  }
}
