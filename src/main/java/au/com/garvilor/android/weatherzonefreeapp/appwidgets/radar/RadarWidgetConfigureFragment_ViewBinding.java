/*
 * Binds the radar widget configuration fragment to an inflated layout and routes two clicks back
 * to it. The constructor looks up each view by id, assigns four of them to the fragment's fields
 * and attaches debouncing click listeners. unbind later nulls those fields and detaches the
 * listeners. The binding keeps its own references to the clicked views, because the add button has
 * no fragment field. unbind may run once per binding; a second call throws.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets.radar;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.views.SafeSwitch;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

public class RadarWidgetConfigureFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null here means the bindings were already
   * released.
   */
  private RadarWidgetConfigureFragment target;

  private View selectLocationView;

  /**
   * The fragment has no field for the add button, so this is the only reference unbind can use to
   * detach its listener.
   */
  private View addWidgetButtonView;

  @UiThread
  public RadarWidgetConfigureFragment_ViewBinding(final RadarWidgetConfigureFragment target,
                                                  View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if source has no view with this id or the view is not a
    // SafeSwitch, so a layout mismatch fails at bind time.
    target.switchMyLocation = Utils.findRequiredViewAsType(source, R.id.switch_my_location, "field 'switchMyLocation'", SafeSwitch.class);
    view = Utils.findRequiredView(source, R.id.layout_select_location, "field 'selectLocation' and method 'onSelectLocationClicked'");
    target.selectLocation = Utils.castView(view, R.id.layout_select_location, "field 'selectLocation'", FrameLayout.class);
    selectLocationView = view;
    // The debouncing listener ignores repeat clicks until it re-enables, so a fast double tap
    // calls onSelectLocationClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectLocationClicked(v);
      }
    });
    target.textLocationName = Utils.findRequiredViewAsType(source, R.id.text_location_name, "field 'textLocationName'", TextView.class);
    target.spinnerFrequency = Utils.findRequiredViewAsType(source, R.id.spinner_frequency, "field 'spinnerFrequency'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.add_button, "method 'onAddWidgetButtonClicked'");
    addWidgetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddWidgetButtonClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RadarWidgetConfigureFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the field before the clean-up makes any later unbind call fail the check above.
    this.target = null;

    target.switchMyLocation = null;
    target.selectLocation = null;
    target.textLocationName = null;
    target.spinnerFrequency = null;

    // Detaching the listener stops the view from referencing the fragment through the anonymous
    // listener.
    selectLocationView.setOnClickListener(null);
    selectLocationView = null;
    addWidgetButtonView.setOnClickListener(null);
    addWidgetButtonView = null;
  }
}
