/*
 * Binds the registration form of a RegisterActivity: five text inputs and a progress bar go into
 * target fields, and two views get click listeners that call launchLogin and registerUser with the
 * clicked view. The two clickable views are held only by this binding, not by the target, so that
 * unbind can detach their listeners after it has nulled the target's fields. unbind throws if it
 * is run a second time.
 */
package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import au.com.garvilor.android.weatherzonefreeapp.R;

import viewbinder.ClickListener;
import viewbinder.ViewFinder;

import butterknife.Unbinder;

/**
 * Class used to map view widgets using butterknife
 *
 */
public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    /**
     * Not assigned to any target field; this reference is the only way unbind can reach the view
     * to clear its listener.
     */
    private View loginTextView;
    private View registerButtonView;

    @UiThread
    public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
        this.target = target;

        target.email = ViewFinder.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
        target.password = ViewFinder.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
        target.confirmPassword = ViewFinder.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPassword'", EditText.class);
        target.fname = ViewFinder.findRequiredViewAsType(source, R.id.fname, "field 'fname'", EditText.class);
        target.lname = ViewFinder.findRequiredViewAsType(source, R.id.lname, "field 'lname'", EditText.class);
        target.registerProgress = ViewFinder.findRequiredViewAsType(source, R.id.login_progress, "field 'registerProgress'", ProgressBar.class);

        // The description names only the handler method, since no target field receives this view.
        View loginTextViewLocal = ViewFinder.findRequiredView(source, R.id.login_text, "method 'launchLogin'");
        this.loginTextView = loginTextViewLocal;
        loginTextViewLocal.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.launchLogin(clickedView);
            }
        });

        View registerButtonViewLocal = ViewFinder.findRequiredView(source, R.id.register_button, "method 'registerUser'");
        this.registerButtonView = registerButtonViewLocal;
        registerButtonViewLocal.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.registerUser(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing this.target before the fields makes a repeated unbind fail at once with the
        // exception above instead of touching the views again.
        this.target = null;

        target.email = null;
        target.password = null;
        target.confirmPassword = null;
        target.fname = null;
        target.lname = null;
        target.registerProgress = null;

        loginTextView.setOnClickListener(null);
        loginTextView = null;
        registerButtonView.setOnClickListener(null);
        registerButtonView = null;
    }
}
