/*
 * Butter Knife binder for VideoListFragment: bind casts the source object to a View and returns a
 * new VideoListFragment_ViewBinding as the Unbinder, leaving the finder unused.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VideoListFragment_ViewBinder implements ViewBinder<VideoListFragment> {
  @Override public Unbinder bind(Finder finder, VideoListFragment target, Object source) {
    return new VideoListFragment_ViewBinding(target, (View) source);
  }
}
