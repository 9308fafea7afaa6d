package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds a SubscriptionsActivity by handing target, finder and source to a new
 * SubscriptionsActivity_ViewBinding, which is returned as the Unbinder.
 */
public final class SubscriptionsActivity_ViewBinder implements ViewBinder<SubscriptionsActivity> {
  @Override
  public Unbinder bind(Finder finder, SubscriptionsActivity target, Object source) {
    return new SubscriptionsActivity_ViewBinding<>(target, finder, source);
  }
}
