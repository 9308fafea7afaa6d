/*
 * Wires the account status screen's fragment to its inflated layout by filling fourteen view
 * fields. Three of those views also get debouncing click listeners for managing the account,
 * logging out and tapping the my-location description. The constructor does all lookups in one
 * pass, and any missing or mistyped view throws before the fragment uses its fields. unbind clears
 * the fourteen fields, then removes the three listeners through the views kept in this class. It
 * works only once per binding.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.status;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.views.SafeSwitch;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

public class BccStatusFragment_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind; a null value marks the binding as spent.
   */
  private BccStatusFragment target;

  /**
   * This field and the two below exist only so unbind can detach the listeners after the matching
   * fragment fields are nulled.
   */
  private View manageAccountButtonView;

  private View logoutButtonView;

  private View myLocationDescriptionView;

  @UiThread
  public BccStatusFragment_ViewBinding(final BccStatusFragment target, View source) {
    this.target = target;

    View view;
    target.textHello = Utils.findRequiredViewAsType(source, R.id.text_hello, "field 'textHello'", TextView.class);
    // Both switches must be SafeSwitch instances; any other view type under these ids makes the
    // lookup throw.
    target.switchMyAddresses = Utils.findRequiredViewAsType(source, R.id.switch_my_addresses, "field 'switchMyAddresses'", SafeSwitch.class);
    target.switchMyLocation = Utils.findRequiredViewAsType(source, R.id.switch_my_location, "field 'switchMyLocation'", SafeSwitch.class);
    // The lookup is untyped so the view can be stored here and given a listener, and then castView
    // checks that it is a Button. A plain view under btn_manage_account would throw with the field
    // description.
    view = Utils.findRequiredView(source, R.id.btn_manage_account, "field 'buttonManageAccount' and method 'onManageAccountButtonClicked'");
    target.buttonManageAccount = Utils.castView(view, R.id.btn_manage_account, "field 'buttonManageAccount'", Button.class);
    manageAccountButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onManageAccountButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'buttonLogout' and method 'onLogoutButtonClicked'");
    target.buttonLogout = Utils.castView(view, R.id.btn_logout, "field 'buttonLogout'", Button.class);
    logoutButtonView = view;
    // Like the other listeners, this one drops a second click that arrives before it re-enables,
    // so a double tap calls onLogoutButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogoutButtonClicked(v);
      }
    });
    // From here on, these are plain required lookups with no listener, so only the fragment holds
    // them and unbind clears them only on the fragment.
    target.statusContainerTop = Utils.findRequiredViewAsType(source, R.id.status_container_top, "field 'statusContainerTop'", LinearLayout.class);
    target.confirmationContainerTop = Utils.findRequiredViewAsType(source, R.id.confirmation_container_top, "field 'confirmationContainerTop'", LinearLayout.class);
    target.statusImportantNotice = Utils.findRequiredViewAsType(source, R.id.text_important_notice, "field 'statusImportantNotice'", TextView.class);
    target.confirmationHomeAddress = Utils.findRequiredViewAsType(source, R.id.text_confirmation_home_address, "field 'confirmationHomeAddress'", TextView.class);
    target.myAddressesContainer = Utils.findRequiredViewAsType(source, R.id.bcc_my_addresses_container, "field 'myAddressesContainer'", RelativeLayout.class);
    target.myLocationContainer = Utils.findRequiredViewAsType(source, R.id.bcc_my_location_container, "field 'myLocationContainer'", RelativeLayout.class);
    target.textWarningDisablePush = Utils.findRequiredViewAsType(source, R.id.text_warning_disable_push, "field 'textWarningDisablePush'", TextView.class);
    // A TextView rather than a button receives clicks here. It is kept in
    // myLocationDescriptionView as well as textDescriptionMyLocation so its listener can be
    // removed later.
    view = Utils.findRequiredView(source, R.id.text_description_my_location, "field 'textDescriptionMyLocation' and method 'onMyLocationDescriptionClicked'");
    target.textDescriptionMyLocation = Utils.castView(view, R.id.text_description_my_location, "field 'textDescriptionMyLocation'", TextView.class);
    myLocationDescriptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMyLocationDescriptionClicked(v);
      }
    });
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BccStatusFragment target = this.target;
    // Throwing before any field is touched means a duplicate unbind changes nothing on the
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All fourteen fields assigned in the constructor are nulled here, including textTitle, which
    // was bound last.
    target.textHello = null;
    target.switchMyAddresses = null;
    target.switchMyLocation = null;
    target.buttonManageAccount = null;
    target.buttonLogout = null;
    target.statusContainerTop = null;
    target.confirmationContainerTop = null;
    target.statusImportantNotice = null;
    target.confirmationHomeAddress = null;
    target.myAddressesContainer = null;
    target.myLocationContainer = null;
    target.textWarningDisablePush = null;
    target.textDescriptionMyLocation = null;
    target.textTitle = null;

    // The listeners are detached last, through this class's own references, because the fragment's
    // button fields are already null.
    manageAccountButtonView.setOnClickListener(null);
    manageAccountButtonView = null;
    logoutButtonView.setOnClickListener(null);
    logoutButtonView = null;
    myLocationDescriptionView.setOnClickListener(null);
    myLocationDescriptionView = null;
  }
}
