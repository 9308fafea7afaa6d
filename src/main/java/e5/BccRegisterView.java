/*
 * The registration screen as its presenter drives it. Getters return the raw field text, which
 * must not be null because the presenter calls methods on it, and one show method per failed check
 * reports each error.
 */
package e5;

/**
 * The council registration form, as its presenter sees it.
 */
public interface BccRegisterView {
    void setPresenter(BccRegisterPresenter presenter);

    void showProgress();

    void hideProgress();

    void showAllFieldsRequiredError();

    void showPasswordMismatchError();

    void showInvalidPasswordError();

    void showEmailMismatchError();

    void showTermsNotAcceptedError();

    void setResultOk();

    void setResultCancelled();

    void showError(int code, String message);

    void onRegistrationSuccess();

    boolean isTermsAccepted();

    String getConfirmEmail();

    String getConfirmPassword();

    String getPassword();

    String getEmail();

    String getFirstName();

    String getLastName();
}
