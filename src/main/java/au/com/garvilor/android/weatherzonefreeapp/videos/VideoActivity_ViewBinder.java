/*
 * Butter Knife binder for VideoActivity: bind casts the source object to a View and returns a new
 * VideoActivity_ViewBinding as the Unbinder, leaving the finder unused.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VideoActivity_ViewBinder implements ViewBinder<VideoActivity> {
  @Override public Unbinder bind(Finder finder, VideoActivity target, Object source) {
    return new VideoActivity_ViewBinding(target, (View) source);
  }
}
