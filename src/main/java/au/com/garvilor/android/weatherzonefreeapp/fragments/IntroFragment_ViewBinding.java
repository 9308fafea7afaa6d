/*
 * Assigns IntroFragment's two layout fields and two button fields from a view by id; a missing
 * view or one of the wrong type throws there. unbind sets all four back to null and can run only
 * once.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import au.com.garvilor.android.weatherzonefreeapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class IntroFragment_ViewBinding implements Unbinder {
  private IntroFragment target;

  public IntroFragment_ViewBinding(IntroFragment target, View source) {
    this.target = target;

    target.introPartOne = Utils.findRequiredView(source, R.id.layout_intro_one, "field 'introPartOne'");
    target.introPartTwo = Utils.findRequiredView(source, R.id.layout_intro_two, "field 'introPartTwo'");
    // findRequiredViewAsType also checks the view's class, so a view with this id that is not an
    // AppCompatButton throws instead of being cast later.
    target.getStarted = Utils.findRequiredViewAsType(source, R.id.get_started, "field 'getStarted'", AppCompatButton.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    IntroFragment target = this.target;
    // A second unbind throws because target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.introPartOne = null;
    target.introPartTwo = null;
    target.getStarted = null;
    target.next = null;
  }
}
