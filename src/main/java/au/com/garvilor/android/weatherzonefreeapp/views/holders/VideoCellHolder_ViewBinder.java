/*
 * Butter Knife binder for VideoCellHolder: bind casts the source object to a View and returns a
 * new VideoCellHolder_ViewBinding as the Unbinder, leaving the finder unused.
 */
package au.com.garvilor.android.weatherzonefreeapp.views.holders;

import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VideoCellHolder_ViewBinder implements ViewBinder<VideoCellHolder> {
  @Override public Unbinder bind(Finder finder, VideoCellHolder target, Object source) {
    return new VideoCellHolder_ViewBinding(target, (View) source);
  }
}
