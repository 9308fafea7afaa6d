/*
 * Runs the subscription screen: it buys and restores subscriptions through a billing helper and
 * shows the current subscription status. onViewCreated reads a public key from resources, hides
 * both expiry labels and starts the helper, which later hands the owned purchases to
 * mGotInventoryListener. That listener stores the inventory, writes status flags to
 * UserPreferences, shows expiry dates and rebuilds the ad-free, pro and login child fragments.
 * Child fragments call back through SubscriptionsListener to start a purchase, whose result
 * arrives in mPurchaseFinishedListener. The click handlers and both callbacks share
 * restorePurchase, inventory, isActive and progressDialogFragment, so restorePurchase must be set
 * before the purchase query is restarted.
 */
package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.GarvilorApplication;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.fragments.NavigationFragmentUIChangeListener;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.android.weatherzonefreeapp.util.BillingClientHelper;
import au.com.garvilor.android.weatherzonefreeapp.util.Inventory;
import au.com.garvilor.android.weatherzonefreeapp.util.Security;
import au.com.garvilor.android.weatherzonefreeapp.utils.ProgressDialogFragment;
import au.com.garvilor.android.weatherzonefreeapp.utils.RefreshHomeScreenFragmentsEvent;
import au.com.garvilor.android.weatherzonefreeapp.utils.SubscriptionUtils;
import au.com.garvilor.weatherzonewebservice.GarvilorApi;
import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment used to purchase the subscription
 */
public class SubscriptionsFragment extends Fragment implements SubscriptionsListener, LoginGarvilorAppFragment.RestoreLayoutModifier {

    /**
     * Placeholder tokens that validateSubscription looks for in string resources and replaces with
     * the user's email, first name, product label and billing period.
     */
    public static final String CONSTANT_EMAIL = "EMAIL";
    public static final String CONSTANT_NAME = "NAME";
    public static final String CONSTANT_SUBSCRIPTION_NAME = "SUB";
    public static final String CONSTANT_TIME_PERIOD = "TIME_PERIOD";
    /**
     * EXPIRE and RENEW replace the "[" token in the expiry labels: RENEW when the purchase is
     * auto-renewing, EXPIRE otherwise.
     */
    static final String EXPIRE = "expire";
    static final int RC_REQUEST = 10001;
    static final int REGO_REQUEST = 2000;
    static final String RENEW = "renew";
    /**
     * Despite the SKU prefix, these hold period words; validateSubscription puts them in place of
     * CONSTANT_TIME_PERIOD, "year" for ad-free and "month" for pro.
     */
    public static final String SKU_PREMIUM_AD_FREE_TIME = "year";
    public static final String SKU_PREMIUM_PRO_TIME = "month";
    private static final String TAG = "SubscriptionsFragment";
    /**
     * Every view field below is filled by ButterKnife.bind in onCreateView, so each one is null
     * until the view has been created.
     */
    @BindView(R.id.ad_free_expiry)
    AppCompatTextView adFreeExpiry;
    @BindView(R.id.btn_close)
    AppCompatImageButton closeButton;
    @BindView(R.id.message)
    AppCompatTextView message;
    @BindView(R.id.pro_expiry)
    AppCompatTextView proExpiry;
    @BindView(R.id.restore_message)
    AppCompatTextView restoreAccountMessage;
    @BindView(R.id.title)
    AppCompatTextView restoreAccountTitle;
    @BindView(R.id.restore_button)
    AppCompatButton restoreButton;
    @BindView(R.id.restore_layout)
    LinearLayout restoreLayout;
    @BindView(R.id.subscriptions_scroll_view)
    ScrollView subscriptionsScrollView;
    @BindView(R.id.page_header_title)
    AppCompatTextView title;
    /**
     * Holds the last inventory delivered by mGotInventoryListener, and is null until the first
     * query completes; the setUp methods pass it to the child fragment classes through static
     * setters.
     */
    private Inventory inventory;
    /**
     * Created in setUpInappBilling; both billing callbacks return early while it is null.
     */
    public BillingClientHelper mHelper;
    private GarvilorApi mGarvilorApi;
    private boolean mLoggingIn = false;
    /**
     * Set through setPurchaseListener and may stay null, so each use is null-checked.
     */
    NavigationFragmentUIChangeListener navigationFragmentUIChangeListener;
    /**
     * Loaded from resources in onViewCreated and passed to Security.verifyPurchase with each
     * purchase's JSON and signature.
     */
    String base64EncodedPublicKey = "";

    private ProgressDialogFragment progressDialogFragment;
    private List<String> skuList = new ArrayList<>();

    /**
     * Set by restorePurchase() just before the query is restarted, and cleared as soon as the
     * listener enters the restore branch, so only the next inventory result is treated as a
     * restore.
     */
    private boolean restorePurchase = false;

    /**
     * Cached by validateSubscription; mPurchaseFinishedListener reads it to decide whether to open
     * registration after a pro purchase.
     */
    private User user;
    private View view;
    /**
     * Set when the inventory holds an active ad-free or pro purchase, and nothing in this class
     * sets it back to false; while it is false after a normal query, the analytics property is set
     * to the no-subscription value.
     */
    private boolean isActive = false;

    // Adds one unit of the given Calendar field to the purchase time and formats the result
    private String getExpiry(long firstTimeLong, int calendarAdd){
        // Uses the device's default time zone. Calendar.add clamps the day, so a purchase on the
        // 31st plus Calendar.MONTH lands on the last day of a shorter next month.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(firstTimeLong);
        cal.add(calendarAdd, 1);
        // Formats as two-digit day, month, then four-digit year, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(cal.getTime());
    }
    /**
     * Opened after a verified pro purchase when there is no cached user or the user's access level
     * is below 100.
     */
    private void launchRegistrationActivity() {
        Intent registrationActivityIntent = new Intent(getContext(), RegisterActivity.class);
        startActivity(registrationActivityIntent);
    }

    private void launchSubsActivity() {
        Intent intent = new Intent(getContext(), LocalWeatherActivity.class);
        // With CLEAR_TOP, an existing LocalWeatherActivity in the task is brought forward and the
        // activities above it are finished; this runs after an ad-free purchase.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public static Fragment newInstance(){
        return new SubscriptionsFragment();
    }

    /**
     * The finish listener is registered before the flow starts, so the result reaches
     * mPurchaseFinishedListener. Any exception is only logged through complain, so the user gets
     * no message.
     */
    private void makePurchase(String sku, String purchaseName) {
        try {
            mHelper.setOnIabPurchaseFinishedListener(mPurchaseFinishedListener);
            mHelper.initiatePurchase(SubscriptionsFragment.this.getActivity(),sku);
        } catch (Exception e) {
            complain("Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Returns when the fragment is detached. Otherwise it builds a new child on each call and
     * replaces whatever is in the container. The inventory is set statically first so the child
     * can read it. commitAllowingStateLoss lets the replace go through even after state is saved,
     * such as from a billing callback, but such a change is not restored with the saved state.
     */
    private void setUpAdFreeFragment() {

        if (getContext() == null) {
            return;
        }

        AdFreeGarvilorAppFragment adFreeGarvilorAppFragment = AdFreeGarvilorAppFragment.newInstance();

        if (UserPreferences.getShowAdFreeBuyView(getContext())) {
            adFreeGarvilorAppFragment.setLaunchAdFreeBuyMode(true);
        }
        AdFreeGarvilorAppFragment.setInventory(inventory);
        adFreeGarvilorAppFragment.setSubscriptionsListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.ad_free_fragmentcontainer,
                adFreeGarvilorAppFragment,
                "AdFreeGarvilorAppFragment").commitAllowingStateLoss();
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
    /**
     * Only writes to the error log; nothing is shown to the user.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

    @Override
    public void launchAdFreePurchase() {
        // Asks the navigation listener to keep the back stack before the external purchase flow
        // takes focus.
        if (navigationFragmentUIChangeListener != null) navigationFragmentUIChangeListener.keepBackStack(true);
        makePurchase("wzappadfree","adfree");
        Analytics.SubscriptionPage.TapSignupAdFree.log();
    }

    @Override
    public void launchLoginActivity() {
        Intent loginIntent = new Intent(getContext(), LoginActivity.class);
        loginIntent.putExtra("inflow", "main");
        startActivity(loginIntent);
    }

    @Override
    public void launchRegistration() {
        if (navigationFragmentUIChangeListener != null) navigationFragmentUIChangeListener.keepBackStack(true);
        // Despite the method name, this starts the monthly pro purchase; registration follows only
        // after the purchase succeeds, in mPurchaseFinishedListener.
        makePurchase("wzapppromonthly","pro");
        Analytics.SubscriptionPage.TapSignupPro.log();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    BillingClientHelper.QueryInventoryFinishedListener mGotInventoryListener = new BillingClientHelper.QueryInventoryFinishedListener() {
        // May run off the main thread, so each view change is posted with runOnUiThread. The
        // inventory is stored even before the disposal check.
        public void onQueryInventoryFinished(List<Purchase> purchases, Inventory serverIventory) {
            Log.d(TAG, "Query inventory finished.");
            inventory = serverIventory;

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Both arguments null is the failure signal: the user sees the fetch-error toast and
            // any progress dialog is dismissed.
            if(purchases == null && serverIventory == null){
                //null purchases means something went wrong
                Log.e(TAG, "error fetching inventory");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getActivity().getApplicationContext().getText(R.string.message_fetching_subs_error), Toast.LENGTH_SHORT).show();

                        if(progressDialogFragment != null) {
                            progressDialogFragment.dismiss();
                        }
                    }
                });
                return;
            }

            if (restorePurchase) {
                restorePurchase = false;
                // An empty purchase list during a restore counts as nothing to restore, and the
                // user sees the same error toast.
                if (purchases.size() == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getActivity().getApplicationContext().getText(R.string.message_fetching_subs_error), Toast.LENGTH_SHORT).show();
                            if(progressDialogFragment != null) {
                                progressDialogFragment.dismiss();
                            }
                        }
                    });
                    return;
                }
                // For each pro purchase that is PURCHASED and passes signature verification, this
                // clears the stored receipts and stores only that purchase's receipt, marks the
                // user pro and opens login; two matches would open login twice.
                for (Purchase purchase : purchases) {
                    if (purchase.getSkus().contains("wzapppromonthly")
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                            && Security.verifyPurchase(base64EncodedPublicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                        SubscriptionUtils.clearReceipts(getActivity().getApplicationContext());
                        SubscriptionUtils.addReceipt(SubscriptionUtils.createReceipt(purchase.getOriginalJson(), purchase.getSignature()).toJSONString(), getActivity().getApplicationContext());
                        SubscriptionUtils.setPro(getActivity().getApplicationContext(), true);
                        launchLoginActivity();
                    }
                }
                // When a progress dialog exists, it is dismissed on the UI thread, and the
                // fetch-error toast is shown as well.
                if(progressDialogFragment != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getActivity().getApplicationContext().getText(R.string.message_fetching_subs_error), Toast.LENGTH_SHORT).show();
                            if(progressDialogFragment != null) {
                                progressDialogFragment.dismiss();
                            }
                        }
                    });
                }
            } else {
                // Normal refresh: each owned purchase updates the ad-free and pro status and its
                // expiry label.
                for (Purchase purchase : purchases) {

                    if (purchase.getSkus().contains("wzappadfree")) {
                        // Ad-free status is first reset to default, so a purchase that is pending
                        // or fails verification leaves the user without ad-free.
                        UserPreferences.setSubscriptionAdFreeDefault(getActivity().getApplicationContext());
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && Security.verifyPurchase(base64EncodedPublicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                            UserPreferences.setSubscriptionAdFreeUser(getActivity().getApplicationContext(), true);

                            long firstTime = purchase.getPurchaseTime();
                            // The ad-free expiry is shown as one year after the purchase time.
                            int firstTimeId = Calendar.YEAR;
                            String firstTimeLong = getExpiry(firstTime, firstTimeId);

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // In the resource string, "#" is replaced with the expiry date
                                    // and "[" with the renew or expire word.
                                    adFreeExpiry.setText(getActivity().getApplicationContext().getString(R.string.ad_free_expiry).replace("#", firstTimeLong).replace("[", purchase.isAutoRenewing() ? RENEW : EXPIRE));
                                    adFreeExpiry.setVisibility(View.VISIBLE);
                                }
                            });

                            // If storing the active flag or the analytics property throws, the
                            // trace is printed and isActive stays unchanged.
                            try{
                                UserPreferences.setSubscriptionAdFreeActive(getActivity().getApplicationContext());
                                SubscriptionUtils.setFirebasePropertyAdFree(getActivity().getApplicationContext());
                                isActive = true;
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }



                    }
                    if (purchase.getSkus().contains("wzapppromonthly")) {
                        Log.w("TAG", "Purchase "+purchase.getPurchaseState());
                        Log.w("TAG", "Purchase "+purchase.getOrderId());

                        SubscriptionUtils.setFirebasePropertyPro(getActivity().getApplicationContext());
                        long firstTime = purchase.getPurchaseTime();
                        // The pro expiry is shown as one month after the purchase time. Unlike
                        // ad-free, this branch checks neither purchase state nor signature before
                        // marking isActive.
                        int firstTimeId = Calendar.MONTH;
                        String firstTimeLong = getExpiry(firstTime, firstTimeId);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                proExpiry.setText(getActivity().getApplicationContext().getString(R.string.pro_expiry).replace("#", firstTimeLong).replace("[", purchase.isAutoRenewing() ? RENEW : EXPIRE));
                                proExpiry.setVisibility(View.VISIBLE);
                            }
                        });
                        isActive = true;
                    }
                }
                // Pro status is reset to default here; validateSubscription then sets it active
                // again if the stored user is pro or guru.
                UserPreferences.setSubscriptionProDefault(getActivity().getApplicationContext());
                if (!isActive) {
                    SubscriptionUtils.setFirebasePropertyNo(getActivity().getApplicationContext());
                }
                validateSubscription();

                // The child fragments are rebuilt on the UI thread so they pick up the inventory
                // just stored.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUpAdFreeFragment();
                        setUpProFragment();
                        setUpLoginFragment();
                    }
                });
            }
        }

    };

    /**
     * The helper connects asynchronously, and the listener is attached before setup so the first
     * query result is not missed.
     */
    private void setUpInappBilling() {
        mHelper = new BillingClientHelper(getContext());
        mHelper.setQueryInventoryFinishedListener(mGotInventoryListener);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.initializeAndQueryPurchases();
    }

    /**
     * Returns when detached. The login child gets this fragment as both subscription listener and
     * restore-layout modifier, so it can toggle the restore views through showHideRestoreLayout.
     */
    private void setUpLoginFragment() {
        if (getContext() == null) {
            return;
        }
        LoginGarvilorAppFragment garvilorLoginFragment = LoginGarvilorAppFragment.newInstance();
        if (UserPreferences.getShowLoginView(getContext())) {
            garvilorLoginFragment.setLaunchLoginView(true);
        }
        garvilorLoginFragment.setSubscriptionsListener(this);
        garvilorLoginFragment.setRestoreLayoutModifier(this);
        getChildFragmentManager().beginTransaction().replace(R.id.login_fragmentcontainer,
                garvilorLoginFragment,
                "LoginGarvilorAppFragment").commitAllowingStateLoss();
    }

    /**
     * Same pattern as setUpAdFreeFragment: the static inventory is set first, then the child is
     * replaced with state loss allowed.
     */
    private void setUpProFragment() {

        if (getContext() == null) {
            return;
        }

        ProGarvilorAppFragment proGarvilorAppFragment = ProGarvilorAppFragment.newInstance();

        if (UserPreferences.getShowProBuyView(getContext())) {
            proGarvilorAppFragment.setLaunchProBuyMode(true);
        }
        ProGarvilorAppFragment.setInventory(inventory);
        proGarvilorAppFragment.setSubscriptionsListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.pro_fragmentcontainer,
                        proGarvilorAppFragment,
                        "ProGarvilorAppFragment").commitAllowingStateLoss();


    }

    /**
     * A visibility of 0, the value of View.VISIBLE, fades from transparent to opaque; any other
     * value fades out. setFillAfter keeps the final alpha after the animation ends.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == 0) ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }
    /**
     * Reads the stored user, resets pro to default, keeps ad-free active only if already flagged,
     * then builds the status message and sets pro or ad-free active from the user's flags.
     */
    private void validateSubscription() {
        user = UserPreferences.getUser(getContext());
        UserPreferences.setSubscriptionProDefault(getContext());
        if(!UserPreferences.getSubscriptionAdFreeUser(getContext())){
            UserPreferences.setSubscriptionAdFreeDefault(getContext());
        }
        else{
            UserPreferences.setSubscriptionAdFreeUser(getContext(), true);
            UserPreferences.setSubscriptionAdFreeActive(getContext());
        }
        String messageFinalString = "";
        if (user != null)   {
            String messageLprops = null;
            if (user.isLoggedIn()) {
                String messageL = "";
                if (user.shouldHideRenewalMessage()) {
                    // A first name equal to the text "null" is treated as missing, and a template
                    // without the name is used.
                    if (!"null".equals(user.getFirstName())) {
                        messageL = getResources().getString(R.string.logged_in_message_no_renewal);
                        messageL = messageL.replace(CONSTANT_NAME, user.getFirstName());
                        messageFinalString = messageL;
                        if (user.getUsername() != null) {
                            messageL = messageL.replace(CONSTANT_EMAIL, user.getUsername());
                            messageFinalString = messageL;
                        }
                    }
                    else {
                        if (user.getUsername() != null) {
                            messageL = getResources().getString(R.string.logged_in_message_null_no_renewal);
                            messageL = messageL.replace(CONSTANT_EMAIL, user.getUsername());
                            messageFinalString = messageL;
                        } else {
                            messageL = getResources().getString(R.string.logged_in_message_email_null_no_renewal);
                            messageFinalString = messageL;
                        }
                    }
                }
                else {
                    if (!"null".equals(user.getFirstName()))    {
                        messageL = getResources().getString(R.string.logged_in_message);
                        messageL = messageL.replace(CONSTANT_NAME, user.getFirstName());
                        messageFinalString = messageL;
                        if (user.getUsername() != null) {
                            messageL = messageL.replace(CONSTANT_EMAIL, user.getUsername());
                            messageFinalString = messageL;
                        }
                    }
                    else    {
                        if (user.getUsername() != null) {
                            messageL = getResources().getString(R.string.logged_in_message_null);
                            messageL = messageL.replace(CONSTANT_EMAIL, user.getUsername());
                            messageFinalString = messageL;
                        }else {
                            messageL = getResources().getString(R.string.logged_in_message_email_null);
                            messageFinalString = messageL;
                        }
                    }

                }

                // messageLprops is set only for logged-in users, so a logged-out user leaves the
                // message view as it was.
                messageLprops = getResources().getString(R.string.logged_in_message_just_name);
                messageFinalString = messageL;
            }
            // For pro or guru users, pro becomes active. If ad-free is not also owned, the pro
            // message is shown and ad-free marked inactive; otherwise the duplicate-subscription
            // message is shown and ad-free stays active.
            if (user.isProUser() || user.isGuru()) {
                UserPreferences.setSubscriptionProActive(getContext());
                if (!UserPreferences.getSubscriptionAdFreeUser(getContext())) {
                    // For example, the just-name template gets the pro product label in place of
                    // SUB and "month" in place of TIME_PERIOD.
                    if (messageLprops != null) {
                        messageLprops = messageLprops.replace(CONSTANT_SUBSCRIPTION_NAME, "ForecastCo Pro");
                        messageLprops = messageLprops.replace(CONSTANT_TIME_PERIOD, SKU_PREMIUM_PRO_TIME);
                        message.setText(messageLprops);
                    }
                    UserPreferences.setSubscriptionAdFreeInActive(getContext());
                } else {
                    UserPreferences.setSubscriptionAdFreeActive(getContext());
                    messageFinalString = getResources().getString(R.string.subscription_message_duplicate);
                    message.setText(messageFinalString);
                }
            }
            else if (user.isAdFreeUser()) {
                // Ad-free-only users get the ad-free label and "year" in the same template.
                if (messageLprops != null) {
                    messageLprops = messageLprops.replace(CONSTANT_SUBSCRIPTION_NAME, "ForecastCo Ad Free");
                    messageLprops = messageLprops.replace(CONSTANT_TIME_PERIOD, SKU_PREMIUM_AD_FREE_TIME);
                    message.setText(messageLprops);
                }
                UserPreferences.setSubscriptionAdFreeActive(getContext());
            }
        }

    }

    /**
     * A stored ad-free status of 1 is treated as active, which shows the duplicate message for a
     * pro user; any other value marks ad-free inactive. Then all three child fragments are
     * rebuilt.
     */
    private void verifyUserSubscription(){
        User user = UserPreferences.getUser(getContext());
        if(user != null){
            if(user.isProUser()){
                if(UserPreferences.getSubscriptionAdFreeStatus(getContext()) == 1){
                    message.setText(getResources().getString(R.string.subscription_message_duplicate));
                }else if(UserPreferences.getSubscriptionAdFreeStatus(getContext()) != 1){
                    UserPreferences.setSubscriptionAdFreeInActive(getContext());
                }
                UserPreferences.setSubscriptionProActive(getContext());
            }
        }
        setUpAdFreeFragment();
        setUpProFragment();
        setUpLoginFragment();
    }

    // The developer payload is not checked; every purchase is accepted
    boolean verifyDeveloperPayload(au.com.garvilor.android.weatherzonefreeapp.util.Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Binding here fills every @BindView field; the callbacks and onResumeFragments touch
        // those views, so they depend on this having run.
        View view = inflater.inflate(R.layout.activity_subscriptions, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Log.d(TAG, "Destroying helper.");
            // Closes the billing connection when the fragment is destroyed; any exception is
            // ignored.
            if (mHelper != null) mHelper.endBillingClientConnection();
        }
        catch (Exception ex){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.PageView.Subscription.log();
        onResumeFragments();
    }

    /**
     * Runs on every resume from stored preferences, before any fresh billing result arrives, so
     * the children first see whatever inventory is already held, which may be null.
     */
    public void onResumeFragments() {
        validateSubscription();
        setUpAdFreeFragment();
        setUpProFragment();
        setUpLoginFragment();
        title.setTypeface(GarvilorApplication.boldTypeface);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onCreate(savedInstanceState);
        // Must be loaded before any callback verifies a signature; billing starts only after this
        // line.
        base64EncodedPublicKey = getResources().getString(R.string.google_key);

        skuList.add("wzappadfree");
        skuList.add("wzapppromonthly");

        // Both expiry labels stay hidden until the inventory listener finds a matching purchase.
        adFreeExpiry.setVisibility(View.GONE);
        proExpiry.setVisibility(View.GONE);

        // Billing is set up once for each view creation, and the inventory listener then refreshes
        // the screen.
        setUpInappBilling();

        view.findViewById(android.R.id.content);
    }

    @OnClick(R.id.btn_close)
    public void closeActivity(View view) {
        // Closes the screen by popping this fragment's back stack entry at once.
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void showHideRestoreLayout(boolean show) {
        // Toggles the restore title, message and button together; restoreLayout itself is left as
        // it is.
        if (show) {
            restoreAccountTitle.setVisibility(View.VISIBLE);
            restoreAccountMessage.setVisibility(View.VISIBLE);
            restoreButton.setVisibility(View.VISIBLE);
        }
        else {
            restoreAccountTitle.setVisibility(View.GONE);
            restoreAccountMessage.setVisibility(View.GONE);
            restoreButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.privacy_policy)
    public void openPrivacyPolicy() {
        String url = "http://help.forecastco.example/support/solutions/articles/140616-privacy-policy";
        // startActivity throws ActivityNotFoundException if no app can handle ACTION_VIEW for the
        // link.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @OnClick(R.id.terms_of_use)
    public void openTermsOfUse() {
        String url = "http://help.forecastco.example/support/solutions/articles/4000122277-terms-of-use";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void resetStatus() {
        // Puts back the default message, then rebuilds status and the child fragments as on
        // resume.
        message.setText(getResources().getString(R.string.subscription_message_default));
        onResumeFragments();
    }

    @OnClick(R.id.restore_button)
    public void restorePurchase() {
        try {
            // The progress dialog is dismissed later by the inventory listener's restore or error
            // path.
            progressDialogFragment = ProgressDialogFragment.newInstance();
            progressDialogFragment.show(getChildFragmentManager(), "wzapppromonthly");
            // The flag must be set before the query restarts so that the listener takes the
            // restore branch.
            restorePurchase = true;
            mHelper.setQueryInventoryFinishedListener(mGotInventoryListener);
            mHelper.initializeAndQueryPurchases();
        }
        catch (Exception ex) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    public void setPurchaseListener(NavigationFragmentUIChangeListener listener) {
        this.navigationFragmentUIChangeListener = listener;
    }

    // Callback for when a purchase is finished
    BillingClientHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new BillingClientHelper.OnIabPurchaseFinishedListener() {
        // Handles the purchase result: checks the response, verifies and acknowledges each
        // purchase, then updates pro or ad-free state.
        public void onIabPurchaseFinished(BillingResult result, List<Purchase> purchases) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Any code other than OK, including a user cancel, is only logged.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                complain("Error purchasing: " + result);
                return;
            }

            AppEventsLogger logger = AppEventsLogger.newLogger(getContext());


            // Only purchases of the two known product ids are handled; any other is skipped.
            for (Purchase purchase : purchases){
                if (purchase.getSkus().contains("wzappadfree") || purchase.getSkus().contains("wzapppromonthly")) {
                    if (purchase.getSkus().contains("wzapppromonthly")) {
                        logger.logEvent("Subscribe");

                        // A failed verification returns from the whole callback, so later
                        // purchases in the list are not processed.
                        if (!Security.verifyPurchase(base64EncodedPublicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                            Log.d(TAG, "verify purchase failed");
                            return;
                        }

                        // Google Play Billing refunds purchases that are not acknowledged in time,
                        // so this follows successful verification.
                        mHelper.acknowledgePurchase(purchase);

                        SubscriptionUtils.addReceipt(SubscriptionUtils.createReceipt(purchase.getOriginalJson(), purchase.getSignature()).toJSONString(), getActivity().getApplicationContext());

                        // Access levels below 100, or no cached user, send the buyer to
                        // registration before the pro view is refreshed.
                        if (user == null || user.getAccessLevel() < 100) {
                            launchRegistrationActivity();
                        }
                        setUpProFragment(); // Refresh screen

                    } else {
                        logger.logEvent("Subscribe");

                        if (!Security.verifyPurchase(base64EncodedPublicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                            Log.d(TAG, "verify purchase failed");
                            return;
                        }

                        mHelper.acknowledgePurchase(purchase);

                        UserPreferences.setSubscriptionAdFreeActive(getActivity().getApplicationContext());
                        UserPreferences.setSubscriptionAdFreeUser(getContext(), true);
                        // Home screens are told to refresh through EventBus and directly. The
                        // direct call casts the host activity, so this fragment must be hosted by
                        // LocalWeatherActivity.
                        EventBus.getDefault().post(new RefreshHomeScreenFragmentsEvent(""));
                        ((LocalWeatherActivity) getActivity()).refreshHomeScreen();
                        setUpAdFreeFragment();
                        // After the ad-free child is rebuilt, the home activity is brought to the
                        // front.
                        launchSubsActivity();
                    }
                }
            }
        }
    };
}
