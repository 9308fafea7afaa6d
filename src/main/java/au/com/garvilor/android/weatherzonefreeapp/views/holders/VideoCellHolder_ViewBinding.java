/*
 * Binds a VideoCellHolder to its thumbnail, title and title summary views, and wires the thumbnail
 * and play button to the holder's onImageClicked and onPlayClicked handlers. The constructor fills
 * the fields and installs the listeners, and unbind, allowed once, nulls the fields and removes
 * both listeners.
 */
package au.com.garvilor.android.weatherzonefreeapp.views.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import au.com.garvilor.android.weatherzonefreeapp.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideoCellHolder_ViewBinding implements Unbinder {
  private VideoCellHolder target;

  private View heroView;

  private View playView;

  @UiThread
  public VideoCellHolder_ViewBinding(final VideoCellHolder target, View source) {
    this.target = target;

    View view;
    // One lookup of image_hero supplies both the thumbnail field and the click target; castView
    // then checks that it is an ImageView.
    view = Utils.findRequiredView(source, R.id.image_hero, "field 'thumbnail' and method 'onImageClicked'");
    target.thumbnail = Utils.castView(view, R.id.image_hero, "field 'thumbnail'", ImageView.class);
    heroView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onImageClicked();
      }
    });
    // Required lookups throw if the id is missing from the cell layout, so the title views cannot
    // silently stay null.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textTitleSummary = Utils.findRequiredViewAsType(source, R.id.text_title_summary, "field 'textTitleSummary'", TextView.class);
    view = Utils.findRequiredView(source, R.id.image_play, "method 'onPlayClicked'");
    playView = view;
    // Clicks are debounced, so quick repeated taps on play do not stack several onPlayClicked
    // calls.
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
    VideoCellHolder target = this.target;
    // The target check makes a second unbind throw rather than call setOnClickListener on views
    // that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.textTitle = null;
    target.textTitleSummary = null;

    // heroView and playView need no null check here because the constructor always assigns both
    // before unbind can pass the target check.
    heroView.setOnClickListener(null);
    heroView = null;
    playView.setOnClickListener(null);
    playView = null;
  }
}
