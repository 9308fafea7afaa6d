/*
 * Connects the login fragment to its layout by filling seven view fields: two email and password
 * inputs, their two TextInputLayout wrappers, the forgotten-password link and the login and
 * register buttons. It also attaches click listeners that forward taps on the link and the two
 * buttons to the fragment's handler methods. The constructor must run on the UI thread with the
 * inflated root as source. unbind undoes both steps once; any later call throws
 * IllegalStateException.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import au.com.garvilor.android.weatherzonefreeapp.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;

public class BccLoginFragment_ViewBinding implements Unbinder {
  private BccLoginFragment target;

  /**
   * This field and the two below hold the same views as linkForgottenPassword, buttonLogin and
   * buttonRegister. unbind nulls those fragment fields before it detaches the listeners, so it
   * needs its own copies.
   */
  private View forgottenPasswordLinkView;

  private View loginButtonView;

  private View registerButtonView;

  @UiThread
  public BccLoginFragment_ViewBinding(final BccLoginFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has the wrong type. A login
    // layout that lacks any of these views therefore fails as soon as the fragment binds.
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.edittext_email, "field 'textEmail'", EditText.class);
    target.textPassword = Utils.findRequiredViewAsType(source, R.id.edittext_password, "field 'textPassword'", EditText.class);
    target.textInputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.textinputlayout_email, "field 'textInputLayoutEmail'", TextInputLayout.class);
    target.textInputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.textinputlayout_password, "field 'textInputLayoutPassword'", TextInputLayout.class);
    // The lookup stays untyped so the same View can get a listener and be kept here. The
    // description names both the field and the method, so a missing-view error points at both
    // uses.
    view = Utils.findRequiredView(source, R.id.text_link_forgotten_password, "field 'linkForgottenPassword' and method 'onForgottenPasswordClicked'");
    // castView throws, quoting the field description, if the view found is not a TextView.
    target.linkForgottenPassword = Utils.castView(view, R.id.text_link_forgotten_password, "field 'linkForgottenPassword'", TextView.class);
    forgottenPasswordLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgottenPasswordClicked(v);
      }
    });
    // The view variable is reused for each clickable view. Its previous value is already saved in
    // forgottenPasswordLinkView, so overwriting it loses nothing.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'buttonLogin' and method 'onLoginButtonClicked'");
    target.buttonLogin = Utils.castView(view, R.id.btn_login, "field 'buttonLogin'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'buttonRegister' and method 'onRegisterButtonClicked'");
    target.buttonRegister = Utils.castView(view, R.id.btn_register, "field 'buttonRegister'", Button.class);
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegisterButtonClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BccLoginFragment target = this.target;
    // Clearing target first means a second unbind, or one after a failed clean-up, throws here
    // instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textEmail = null;
    target.textPassword = null;
    target.textInputLayoutEmail = null;
    target.textInputLayoutPassword = null;
    target.linkForgottenPassword = null;
    target.buttonLogin = null;
    target.buttonRegister = null;

    // The fragment fields were already nulled above, so the listeners are removed through this
    // class's own references.
    forgottenPasswordLinkView.setOnClickListener(null);
    forgottenPasswordLinkView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
  }
}
