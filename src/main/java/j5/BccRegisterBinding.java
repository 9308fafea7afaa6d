/*
 * Inflates the council registration form and looks up each of its views by id once, so the screen
 * can read them as fields. The root must be a ScrollView. The form holds a terms scroll view and
 * text, an agreement checkbox and a register button, plus six input layouts and six edit texts:
 * first name, last name, email, confirm email, password and confirm password.
 */
package j5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import au.com.garvilor.android.weatherzonefreeapp.R;

/**
 * View binding of layout bcc_register (written by hand: no binding generator runs here).
 */
public final class BccRegisterBinding {
    private final ScrollView rootView;
    public final ScrollView termsScrollView;
    public final TextView textTermsAndConditions;
    public final Button btnRegister;
    public final TextView textTitle;
    public final TextView textRegisterP1;
    public final TextView textRegisterPersonalDetails;
    public final TextView textEmailInfo;
    public final TextView textPasswordInfo;
    public final TextView textTermsAndConditionsLabel;
    public final CheckBox checkAgreeTerms;
    public final TextInputLayout inputLayoutFirstName;
    public final TextInputLayout inputLayoutLastName;
    public final TextInputLayout inputLayoutEmail;
    public final TextInputLayout inputLayoutConfirmEmail;
    public final TextInputLayout inputLayoutPassword;
    public final TextInputLayout inputLayoutConfirmPassword;
    /**
     * Field names and ids differ in form, for example editConfirmEmail is found by
     * edittext_email_confirm and editFirstName by edittext_firstname, so match fields to the
     * layout by id.
     */
    public final EditText editFirstName;
    public final EditText editLastName;
    public final EditText editEmail;
    public final EditText editConfirmEmail;
    public final EditText editPassword;
    public final EditText editConfirmPassword;

    /**
     * Each lookup returns null when the layout lacks that id, which leaves the field null rather
     * than failing here.
     */
    private BccRegisterBinding(ScrollView root) {
        rootView = root;
        termsScrollView = root.findViewById(R.id.scroll_terms);
        textTermsAndConditions = root.findViewById(R.id.text_terms_and_conditions);
        btnRegister = root.findViewById(R.id.btn_register);
        textTitle = root.findViewById(R.id.text_title);
        textRegisterP1 = root.findViewById(R.id.text_register_p1);
        textRegisterPersonalDetails = root.findViewById(R.id.text_register_personal_details);
        textEmailInfo = root.findViewById(R.id.text_email_info);
        textPasswordInfo = root.findViewById(R.id.text_password_info);
        textTermsAndConditionsLabel = root.findViewById(R.id.text_terms_and_conditions_label);
        checkAgreeTerms = root.findViewById(R.id.check_agree_terms);
        inputLayoutFirstName = root.findViewById(R.id.input_layout_first_name);
        inputLayoutLastName = root.findViewById(R.id.input_layout_last_name);
        inputLayoutEmail = root.findViewById(R.id.input_layout_email);
        inputLayoutConfirmEmail = root.findViewById(R.id.input_layout_confirm_email);
        inputLayoutPassword = root.findViewById(R.id.input_layout_password);
        inputLayoutConfirmPassword = root.findViewById(R.id.input_layout_confirm_password);
        editFirstName = root.findViewById(R.id.edittext_firstname);
        editLastName = root.findViewById(R.id.edittext_lastname);
        editEmail = root.findViewById(R.id.edittext_email);
        editConfirmEmail = root.findViewById(R.id.edittext_email_confirm);
        editPassword = root.findViewById(R.id.edittext_password);
        editConfirmPassword = root.findViewById(R.id.edittext_password_confirm);
    }

    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Only this three-argument inflate is offered; pass a null parent with attachToParent false to
     * get an unattached form.
     */
    public static BccRegisterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so attaching stays under the attachToParent flag; a non-null
        // parent still supplies the root's layout params.
        View root = inflater.inflate(R.layout.bcc_register, parent, false);
        if (attachToParent) {
            // attachToParent with a null parent throws a NullPointerException here.
            parent.addView(root);
        }
        // A layout root other than a ScrollView makes this cast throw ClassCastException.
        return new BccRegisterBinding((ScrollView) root);
    }
}
