/*
 * Binds a SAVideoCellHolder to its thumbnail image and play button, routing clicks on each to the
 * holder's onImageClicked and onPlayClicked methods, and undoes both bindings once in unbind.
 */
package au.com.garvilor.android.weatherzonefreeapp.views.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import au.com.garvilor.android.weatherzonefreeapp.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SAVideoCellHolder_ViewBinding implements Unbinder {
  private SAVideoCellHolder target;

  /**
   * The play view has no holder field, so the binding keeps its own references to both clickable
   * views for unbind to detach their listeners.
   */
  private View heroView;

  private View playView;

  @UiThread
  public SAVideoCellHolder_ViewBinding(final SAVideoCellHolder target, View source) {
    this.target = target;

    View view;
    // The hero image is both the thumbnail field and a click target, so it is looked up once and
    // reused for the cast and the listener.
    view = Utils.findRequiredView(source, R.id.image_hero, "field 'thumbnail' and method 'onImageClicked'");
    target.thumbnail = Utils.castView(view, R.id.image_hero, "field 'thumbnail'", ImageView.class);
    heroView = view;
    // The debouncing listener suppresses clicks that arrive in quick succession before calling the
    // holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_play, "method 'onPlayClicked'");
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onPlayClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SAVideoCellHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;

    // Listeners are removed before the references are dropped so the views stop calling into the
    // released holder.
    heroView.setOnClickListener(null);
    heroView = null;
    playView.setOnClickListener(null);
    playView = null;
  }
}
