/*
 * Binds the register activity's layout: a FrameLayout root with login and register buttons, inputs
 * for first name, last name, email, password and confirm password, and a progress view, each found
 * by id once.
 */
package j5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import au.com.garvilor.android.weatherzonefreeapp.R;

/**
 * View binding of layout/activity_register.
 */
public final class RegisterActivityBinding {
    private final FrameLayout rootView;
    public final Button loginButton;
    public final Button registerButton;
    public final EditText firstNameInput;
    public final EditText lastNameInput;
    public final EditText emailInput;
    public final EditText passwordInput;
    public final EditText confirmPasswordInput;
    public final ProgressBar progressView;

    /**
     * Lookups return null for ids the layout lacks; this binding has no confirm email field,
     * unlike the council form's binding.
     */
    private RegisterActivityBinding(FrameLayout rootView) {
        this.rootView = rootView;
        loginButton = rootView.findViewById(R.id.login_button);
        registerButton = rootView.findViewById(R.id.register_button);
        firstNameInput = rootView.findViewById(R.id.first_name_input);
        lastNameInput = rootView.findViewById(R.id.last_name_input);
        emailInput = rootView.findViewById(R.id.email_input);
        passwordInput = rootView.findViewById(R.id.password_input);
        confirmPasswordInput = rootView.findViewById(R.id.confirm_password_input);
        progressView = rootView.findViewById(R.id.progress_view);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static RegisterActivityBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params and is not attached.
        return inflate(inflater, null, false);
    }

    public static RegisterActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_register, parent, false);
        // attachToParent needs a non-null parent, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the layout root to be a FrameLayout.
        return new RegisterActivityBinding((FrameLayout) root);
    }
}
