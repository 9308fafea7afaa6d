/*
 * Binds LiveBlogActivity by passing the target, finder and source to LiveBlogActivity_ViewBinding
 * and returning that object as the Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LiveBlogActivity_ViewBinder implements ViewBinder<LiveBlogActivity> {
  @Override
  public Unbinder bind(Finder finder, LiveBlogActivity target, Object source) {
    return new LiveBlogActivity_ViewBinding<>(target, finder, source);
  }
}
