/*
 * Registration screen fragment that serves as the view for a BccRegisterPresenter: it inflates a
 * view binding, shows the terms text and form labels translated into the current language, and
 * lets the presenter read the form fields and the terms checkbox and trigger progress, error and
 * success feedback. The host activity must implement both listener interfaces, which onAttach
 * checks. The presenter is injected through setPresenter and started in onViewCreated. The binding
 * exists only between onCreateView and onDestroyView, so every accessor and UI method tolerates
 * its absence.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import au.com.garvilor.android.weatherzonefreeapp.R
import au.com.garvilor.android.weatherzonefreeapp.bcc.status.BccStatusActivity
import e5.BccRegisterPresenter
import e5.BccRegisterView
import bccapi.LanguageSettings
import j5.BccRegisterBinding
import l5.translateText
import l5.translateView
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics
import z4.NetworkActivityListenerBase
import z4.SnackbarUtils
import au.com.garvilor.weatherzonewebservice.Preconditions

class BccRegisterFragment : Fragment(), BccRegisterView {
    /**
     * Set from outside through setPresenter. If it is never set, start and register are skipped
     * without any error.
     */
    private var presenter: BccRegisterPresenter? = null
    /**
     * Both listeners reference the host activity captured in onAttach; they stay null until then.
     */
    private var networkListener: NetworkActivityListenerBase? = null
    private var binding: BccRegisterBinding? = null
    private var registrationListener: RegistrationSubmittedListener? = null

    interface RegistrationSubmittedListener {
        fun onRegistrationSubmitted()
    }

    /**
     * Casting the context fails fast, so a host that lacks either interface crashes at attach time
     * instead of when the user first taps register.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            networkListener = context as NetworkActivityListenerBase
            registrationListener = context as RegistrationSubmittedListener
        } catch (e: ClassCastException) {
            // Either failed cast ends up here. The original ClassCastException is not chained, so
            // only this message identifies the cause.
            throw IllegalStateException("Activity must implement NetworkActivityListener and RegistrationSubmittedListener")
        }
    }

    /**
     * Lets the parent intercept touches on the terms scroll view again. It returns false so the
     * touch still reaches the view's normal handling.
     */
    private fun allowParentIntercept(
        binding: BccRegisterBinding,
        v: View?,
        event: MotionEvent?
    ): Boolean {
        binding.termsScrollView.parent.requestDisallowInterceptTouchEvent(false)
        return false
    }

    /**
     * Asks the touched view's parent to leave the gesture to the child, so the inner terms area
     * can scroll inside the outer scroll view. It returns false so the child still handles the
     * event itself.
     */
    private fun disallowParentIntercept(v: View, event: MotionEvent?): Boolean {
        v.parent.requestDisallowInterceptTouchEvent(true)
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container here; the fragment manager adds the returned root itself.
        binding = BccRegisterBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old views be released. From this point binding-dependent
        // methods fall back to their null paths.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        Analytics.Bcc.Register.VIEWED.log()
    }

    private fun setupTermsText() {
        val res = resources
        // Builds the full terms text by formatting one template with 24 paragraph strings, filled
        // in order p1 to p24. The template must have 24 format slots that match this order.
        val fullText = res.getString(
            R.string.bcc_terms_full,
            res.getString(R.string.bcc_terms_p1),
                res.getString(R.string.bcc_terms_p2),
                res.getString(R.string.bcc_terms_p3),
                res.getString(R.string.bcc_terms_p4),
                res.getString(R.string.bcc_terms_p5),
                res.getString(R.string.bcc_terms_p6),
                res.getString(R.string.bcc_terms_p7),
                res.getString(R.string.bcc_terms_p8),
                res.getString(R.string.bcc_terms_p9),
                res.getString(R.string.bcc_terms_p10),
                res.getString(R.string.bcc_terms_p11),
                res.getString(R.string.bcc_terms_p12),
                res.getString(R.string.bcc_terms_p13),
                res.getString(R.string.bcc_terms_p14),
                res.getString(R.string.bcc_terms_p15),
                res.getString(R.string.bcc_terms_p16),
                res.getString(R.string.bcc_terms_p17),
                res.getString(R.string.bcc_terms_p18),
                res.getString(R.string.bcc_terms_p19),
                res.getString(R.string.bcc_terms_p20),
                res.getString(R.string.bcc_terms_p21),
                res.getString(R.string.bcc_terms_p22),
                res.getString(R.string.bcc_terms_p23),
                res.getString(R.string.bcc_terms_p24)
        )

        // Returns early without a view. The strings have already been loaded, but nothing is
        // shown.
        val b = binding ?: return
        // Shows the untranslated text right away. The translation callback replaces it once the
        // result arrives.
        b.textTermsAndConditions.text = fullText
        // Translate into the current language
        val target = LanguageSettings.getInstance().language
        translateText(fullText, target) { translated ->
            b.textTermsAndConditions.text = translated
        }

        // Touch handling so the terms text can scroll inside the outer scroll view
        val applyAllowParent =
            View.OnTouchListener { view, event -> allowParentIntercept(b, view, event) }
        // Each setOnTouchListener call replaces the listener set before it, so only the listener
        // from the next line stays on termsScrollView.
        b.termsScrollView.setOnTouchListener(applyAllowParent)
        b.termsScrollView.setOnTouchListener(View.OnTouchListener { v, event -> disallowParentIntercept(v, event) })
    }

    override fun setPresenter(presenter: BccRegisterPresenter) {
        this.presenter = Preconditions.checkNotNull(presenter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTermsText()

        // Runs after setupTermsText, so the presenter starts with the terms text already in place.
        presenter?.start()
        binding?.btnRegister?.setOnClickListener { onRegisterButtonClick() }
        applyLanguage(LanguageSettings.getInstance().language)
    }

    /**
     * Translates the button, labels, checkbox and input hints in place. It returns the binding it
     * worked on, or null with nothing translated when no view exists.
     */
    private fun applyLanguage(language: String): BccRegisterBinding? {
        val b = binding ?: return null
        // Translate primary button + labels
        translateView(b.btnRegister, language)
        translateView(b.textTitle, language)
        translateView(b.textRegisterP1, language)
        translateView(b.textRegisterPersonalDetails, language)
        translateView(b.textEmailInfo, language)
        translateView(b.textPasswordInfo, language)
        translateView(b.textTermsAndConditionsLabel, language)
        translateView(b.checkAgreeTerms, language)
        // Translate input hints
        translateText(getString(R.string.bcc_register_form_firstname), language) { hint ->
            b.inputLayoutFirstName.hint = hint
        }
        translateText(getString(R.string.bcc_register_form_lastname), language) { hint ->
            b.inputLayoutLastName.hint = hint
        }
        translateText(getString(R.string.bcc_register_form_email_address), language) { hint ->
            b.inputLayoutEmail.hint = hint
        }
        translateText(getString(R.string.bcc_register_form_email_confirm), language) { hint ->
            b.inputLayoutConfirmEmail.hint = hint
        }
        translateText(getString(R.string.bcc_register_form_password), language) { hint ->
            b.inputLayoutPassword.hint = hint
        }
        translateText(getString(R.string.bcc_register_form_password_confirm), language) { hint ->
            b.inputLayoutConfirmPassword.hint = hint
        }
        return b
    }

    override fun showProgress() {
        // Does nothing if the fragment was never attached to a host that supplied the listener.
        if (networkListener != null) {
            networkListener!!.showNetworkActivity()
        }
    }

    override fun hideProgress() {
        if (networkListener != null) {
            networkListener!!.hideNetworkActivity()
        }
    }

    override fun showAllFieldsRequiredError() {
        // Error methods return silently when there is no view. Otherwise they translate the
        // message before showing it in a snackbar, so the snackbar appears only once the
        // translation callback runs.
        val view = view ?: return

        val message = getString(R.string.bcc_error_all_fields)
        val target = LanguageSettings.getInstance().language
        translateText(message, target) { translated ->
            SnackbarUtils.showSnackbar(view, translated)
        }
    }

    override fun showPasswordMismatchError() {
        val view = view ?: return

        val message = getString(R.string.bcc_error_password_mismatch)
        val target = LanguageSettings.getInstance().language
        translateText(message, target) { translated ->
            SnackbarUtils.showSnackbar(view, translated)
        }
    }

    override fun showInvalidPasswordError() {
        val view = view ?: return

        val message = getString(R.string.bcc_error_valid_password)
        val target = LanguageSettings.getInstance().language
        translateText(message, target) { translated ->
            SnackbarUtils.showSnackbar(view, translated)
        }
    }

    override fun showEmailMismatchError() {
        val view = view ?: return

        val message = getString(R.string.bcc_error_email_mismatch)
        val target = LanguageSettings.getInstance().language
        translateText(message, target) { translated ->
            SnackbarUtils.showSnackbar(view, translated)
        }
    }

    override fun showTermsNotAcceptedError() {
        val view = view ?: return

        val message = getString(R.string.bcc_error_terms_conditions)
        val target = LanguageSettings.getInstance().language
        translateText(message, target) { translated ->
            SnackbarUtils.showSnackbar(view, translated)
        }
    }

    /**
     * Result codes are set only while attached to an activity. Otherwise the call is skipped.
     */
    override fun setResultOk() {
        if (activity != null) {
            activity!!.setResult(Activity.RESULT_OK)
        }
    }

    override fun setResultCancelled() {
        if (activity != null) {
            activity!!.setResult(Activity.RESULT_CANCELED)
        }
    }

    /**
     * Maps the numeric code to a user-facing message for the snackbar, while the raw code and
     * message are logged. The log line is written even when there is no view to show the snackbar.
     */
    override fun showError(code: Int, message: String) {
        val view = view
        if (view != null) {
            val userMessage = SnackbarUtils.errorMessage(view.context, code)
            val target = LanguageSettings.getInstance().language
            translateText(userMessage.toString(), target) { translated ->
                SnackbarUtils.showSnackbar(view, translated)
            }
        }
        Log.e("BccRegister", "Error $code: $message")
    }

    /**
     * Opens the status screen, then finishes the host, so back navigation does not return to the
     * registration form.
     */
    override fun onRegistrationSuccess() {
        Analytics.Bcc.Register.COMPLETED.log()
        // Continue on the BCC status screen
        startActivity(Intent(context, BccStatusActivity::class.java))
        if (activity != null) {
            activity!!.finish()
        }
    }

    /**
     * Reports false once the view is gone, so it treats the terms as not accepted.
     */
    override fun isTermsAccepted(): Boolean {
        val b = binding ?: return false
        return b.checkAgreeTerms.isChecked
    }

    /**
     * Kotlin's nullable toString turns a missing binding into the literal text "null", not an
     * empty string. The same holds for every field getter below.
     */
    override fun getConfirmEmail(): String {
        return binding?.editConfirmEmail?.text.toString()
    }

    override fun getConfirmPassword(): String {
        return binding?.editConfirmPassword?.text.toString()
    }

    override fun getPassword(): String {
        return binding?.editPassword?.text.toString()
    }

    override fun getEmail(): String {
        return binding?.editEmail?.text.toString()
    }

    override fun getFirstName(): String {
        return binding?.editFirstName?.text.toString()
    }

    override fun getLastName(): String {
        return binding?.editLastName?.text.toString()
    }

    /**
     * The host is notified before the presenter runs registration, so the host sees the submission
     * before any validation result or error.
     */
    private fun onRegisterButtonClick() {
        if (registrationListener != null) {
            registrationListener!!.onRegistrationSubmitted()
        }
        if (presenter != null) {
            presenter!!.register()
        }
    }

    companion object {
        /**
         * Each access creates a new fragment rather than returning a shared one.
         */
        val instance: BccRegisterFragment
            get() = BccRegisterFragment()
    }
}
