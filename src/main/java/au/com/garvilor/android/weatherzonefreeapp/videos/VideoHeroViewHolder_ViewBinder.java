/*
 * Butter Knife binder for VideoHeroViewHolder: bind casts the source object to a View and returns
 * a new VideoHeroViewHolder_ViewBinding as the Unbinder, ignoring the finder argument.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VideoHeroViewHolder_ViewBinder implements ViewBinder<VideoHeroViewHolder> {
  @Override public Unbinder bind(Finder finder, VideoHeroViewHolder target, Object source) {
    return new VideoHeroViewHolder_ViewBinding(target, (View) source);
  }
}
