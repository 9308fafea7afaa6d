/*
 * Binds the registration form's views to the registration fragment and sends register-button
 * clicks to registerClicked. Ten views, namely six text inputs, the terms checkbox, the terms text
 * and two scroll views, go into fragment fields through calls to c_2.c with the field's type. The
 * register button is kept only here. unbind must follow the constructor exactly once; it clears
 * the ten fields and the button's listener, and a repeat call throws.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.register;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import au.com.garvilor.android.weatherzonefreeapp.R;

import b3.b_2;
import b3.c_2;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;

public class BccRegisterFragment_ViewBinding implements Unbinder {
  private BccRegisterFragment target;

  /**
   * The fragment has no field for the register button, so unbind reaches the button only through
   * this reference.
   */
  private View registerButtonView;

  @UiThread
  public BccRegisterFragment_ViewBinding(final BccRegisterFragment target, View source) {
    this.target = target;

    View view;
    // Each result is assigned straight into the fragment. The last argument names the class the
    // field is declared as, and the string names the field.
    target.firstName = c_2.c(source, R.ViewIds.edittext_firstname, "field 'firstName'", TextInputEditText.class);
    target.lastName = c_2.c(source, R.ViewIds.edittext_lastname, "field 'lastName'", TextInputEditText.class);
    target.emailAddress = c_2.c(source, R.ViewIds.edittext_email, "field 'emailAddress'", TextInputEditText.class);
    target.emailConfirmation = c_2.c(source, R.ViewIds.edittext_email_confirm, "field 'emailConfirmation'", TextInputEditText.class);
    target.password = c_2.c(source, R.ViewIds.edittext_password, "field 'password'", TextInputEditText.class);
    target.passwordConfirmation = c_2.c(source, R.ViewIds.edittext_password_confirm, "field 'passwordConfirmation'", TextInputEditText.class);
    target.termsAgreed = c_2.c(source, R.ViewIds.check_agree_terms, "field 'termsAgreed'", CheckBox.class);
    target.textTermsAndConditions = c_2.c(source, R.ViewIds.text_terms_and_conditions, "field 'textTermsAndConditions'", TextView.class);
    target.scrollParent = c_2.c(source, R.ViewIds.content_bcc_register, "field 'scrollParent'", ScrollView.class);
    target.scrollTerms = c_2.c(source, R.ViewIds.scroll_terms, "field 'scrollTerms'", ScrollView.class);
    // The description names only the method, because this view is not assigned to any fragment
    // field.
    view = c_2.b(source, R.ViewIds.btn_register, "method 'registerClicked'");
    registerButtonView = view;
    // The anonymous subclass overrides b to forward each call, with its view argument, to
    // registerClicked.
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.registerClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BccRegisterFragment target = this.target;
    // The check runs before anything is cleared, so a repeated unbind leaves the fragment
    // untouched and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All ten fields set in the constructor are nulled, so the fragment keeps no views after
    // unbinding.
    target.firstName = null;
    target.lastName = null;
    target.emailAddress = null;
    target.emailConfirmation = null;
    target.password = null;
    target.passwordConfirmation = null;
    target.termsAgreed = null;
    target.textTermsAndConditions = null;
    target.scrollParent = null;
    target.scrollTerms = null;

    // Removing the listener drops the anonymous object that holds the fragment, so the button no
    // longer references it.
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
  }
}
