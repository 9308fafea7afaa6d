package au.com.garvilor.android.weatherzonefreeapp.views.holders;

import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife binder for SAVideoCellHolder: bind casts the source object to a View and returns a
 * new SAVideoCellHolder_ViewBinding as the Unbinder, ignoring the finder argument.
 */
public final class SAVideoCellHolder_ViewBinder implements ViewBinder<SAVideoCellHolder> {
  @Override public Unbinder bind(Finder finder, SAVideoCellHolder target, Object source) {
    return new SAVideoCellHolder_ViewBinding(target, (View) source);
  }
}
