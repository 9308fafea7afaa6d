/*
 * Butter Knife binder for VideoFiltersViewHolder: bind passes the target, finder and uncast source
 * straight to a new VideoFiltersViewHolder_ViewBinding, which becomes the returned Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VideoFiltersViewHolder_ViewBinder implements ViewBinder<VideoFiltersViewHolder> {
  @Override public Unbinder bind(Finder finder, VideoFiltersViewHolder target, Object source) {
    return new VideoFiltersViewHolder_ViewBinding<>(target, finder, source);
  }
}
