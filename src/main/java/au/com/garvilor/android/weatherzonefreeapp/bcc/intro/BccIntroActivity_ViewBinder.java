/*
 * Binds BccIntroActivity by passing the target, finder and source to BccIntroActivity_ViewBinding
 * and returning that object as the Unbinder.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.intro;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BccIntroActivity_ViewBinder implements ViewBinder<BccIntroActivity> {
  @Override
  public Unbinder bind(Finder finder, BccIntroActivity target, Object source) {
    return new BccIntroActivity_ViewBinding<>(target, finder, source);
  }
}
