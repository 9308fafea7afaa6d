package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

/**
 * What the ad-free, pro and login panels ask of the subscriptions page.
 */
public interface SubscriptionsListener {
    void launchAdFreePurchase();

    void launchLoginActivity();

    void launchRegistration();

    void resetStatus();
}
