/*
 * Butter Knife binder for VideoSummaryViewHolder: bind casts the source object to a View and
 * returns a new VideoSummaryViewHolder_ViewBinding as the Unbinder, ignoring the finder argument.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VideoSummaryViewHolder_ViewBinder implements ViewBinder<VideoSummaryViewHolder> {
  @Override public Unbinder bind(Finder finder, VideoSummaryViewHolder target, Object source) {
    return new VideoSummaryViewHolder_ViewBinding(target, (View) source);
  }
}
