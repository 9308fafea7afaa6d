/*
 * Shows either a login prompt or the signed-in account panel, depending on the user kept in
 * UserPreferences, and handles logout. onCreateView picks the section. Each section switches the
 * two layouts, tells the optional RestoreLayoutModifier whether to show its restore area, and
 * wires its own button. Logout turns off lightning layers, clears the stored credentials and
 * status, tells SubscriptionManager, posts a home-screen refresh event and then rebuilds the login
 * section. The listener and modifier have to be set before the view is created, because the
 * buttons call them.
 */
package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.fragments.NavigationDrawerFragment;
import au.com.garvilor.android.weatherzonefreeapp.prefs.AnimatorPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.android.weatherzonefreeapp.utils.RefreshHomeScreenFragmentsEvent;
import au.com.garvilor.gisservice.utils.MapLayerOptions;
import au.com.garvilor.gisservice.utils.MapPrefs;
import au.com.garvilor.weatherzonewebservice.model.animator.LayerOptions;
import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class LoginGarvilorAppFragment extends Fragment {

    private LinearLayout loginLayout;
    private LinearLayout logoutLayout;
    private Button loginButton;
    NavigationDrawerFragment navigationDrawerFragment;
    private Button logoutButton;
    private User mUser;
    private AppCompatTextView loggedInUser;
    private AppCompatTextView subsActiveMessage;
    private AppCompatTextView accountName;
    private boolean isLoginViewMode;
    private SubscriptionsListener subscriptionsListener;
    private RestoreLayoutModifier restoreLayoutModifier;

    public LoginGarvilorAppFragment() {
    }

    /**
     * Callback to the host: true is passed when the login section is shown, false when the logout
     * section is shown.
     */
    public interface RestoreLayoutModifier{
        public void showHideRestoreLayout(boolean show);
    }

    public static LoginGarvilorAppFragment newInstance(){
        LoginGarvilorAppFragment fragment = new LoginGarvilorAppFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_layout, container, false);
        loginLayout = (LinearLayout)rootView.findViewById(R.id.login_layout);
        logoutLayout = (LinearLayout)rootView.findViewById(R.id.logout_layout);
        loginButton  = (Button)rootView.findViewById(R.id.login_button);
        logoutButton = (Button)rootView.findViewById(R.id.logout_button);
        loggedInUser = (AppCompatTextView)rootView.findViewById(R.id.logged_in_email_id);
        subsActiveMessage = (AppCompatTextView)rootView.findViewById(R.id.thank_you_message);
        accountName = (AppCompatTextView)rootView.findViewById(R.id.your_account);


        mUser = UserPreferences.getUser(getActivity());
        // A null user and a user that is not logged in both get the login prompt.
        if(mUser == null || !mUser.isLoggedIn()) {
            showLoginSection();
        }
        else {
            showLogoutSection();
        }
        return rootView;
    }

    private void showLoginSection(){
        loginLayout.setVisibility(View.VISIBLE);
        logoutLayout.setVisibility(View.GONE);
        // Any exception from the host callback is caught and logged, so the login button below is
        // still wired.
        try {
            if (restoreLayoutModifier != null) {
                restoreLayoutModifier.showHideRestoreLayout(true);
            }
        }catch (Exception e){
            Log.e("TAG", "Error launching login screeen");
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscriptionsListener.launchLoginActivity();
            }
        });

        // In login view mode the click runs at once, inside view setup. Only the preference is
        // cleared here; the field keeps its value, so a later showLoginSection from attemptLogout
        // clicks again while it stays true.
        if (isLoginViewMode){
            loginButton.performClick();
            UserPreferences.setShowLoginView(getContext(), false);
        }
    }

    private void showLogoutSection(){
        loginLayout.setVisibility(View.GONE);
        logoutLayout.setVisibility(View.VISIBLE);
        loggedInUser.setText(mUser.getUsername());

        // A first name is used only if it is non-empty and not the literal text "null". Otherwise
        // a greeting is built from the username.
        if(mUser.getFirstName() != null && !mUser.getFirstName().isEmpty() && !mUser.getFirstName().equalsIgnoreCase("null")){
            String fName = "Hi " + StringUtils.capitalize(mUser.getFirstName()) ;
            accountName.setText(fName);
        }else if (mUser.getUsername() != null && !mUser.getUsername().isEmpty()){
            // A dot that comes before the @ cuts the name there: username "ann.lee@z" gives index1
            // 3 and index2 7, so the greeting is "Hi Ann".
            int index1 = mUser.getUsername().indexOf('.');
            int index2 = mUser.getUsername().indexOf('@');
            String firstNameFromEmail;
            if(index1 >= 0 && index1 < index2){
                firstNameFromEmail = "Hi " + StringUtils.capitalize(mUser.getUsername().
                        substring(0,index1));
            }else {
                // With no dot before the @, the text up to the @ is used, or the whole username if
                // there is no @: "sam@z" gives "Hi Sam", and "a.b" gives "Hi A.b".
                firstNameFromEmail = "Hi " + StringUtils.capitalize(mUser.getUsername().
                        substring(0,index2 < 0 ? mUser.getUsername().length() : index2));
            }

            accountName.setText(firstNameFromEmail);
        }else {
            accountName.setText("Hi");
        }

        // The thank-you message is switched only while a context exists, and it is shown for pro
        // users as reported by SubscriptionManager.
        if(getContext() != null) {
            if (SubscriptionManager.getInstance(getContext()).isProUser()) {
                subsActiveMessage.setVisibility(View.VISIBLE);

            } else {
                subsActiveMessage.setVisibility(View.GONE);
            }
        }
        if (restoreLayoutModifier != null) {
            restoreLayoutModifier.showHideRestoreLayout(false);
        }
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogout();
            }
        });
    }

    private void attemptLogout(){

        // Lightning is switched off in both stored layer settings: the map options kept under
        // "LWP" and the animator options. Both are written back.
        if (getContext() != null){
            MapLayerOptions mapLayerOptions =
                    MapPrefs.Companion.getLayerOptions(getContext(),"LWP");
            mapLayerOptions.setShowLightning(false);
            MapPrefs.Companion.setLayerOptions(getContext(), "LWP", mapLayerOptions);

            LayerOptions layerOptions = AnimatorPreferences.getLayerOptions(getContext());
            layerOptions.setShowLightning(false);
            AnimatorPreferences.setLayerOptions(getContext(), layerOptions);
        }
        if(getActivity() != null) {
            // The stored user, password and status are cleared before SubscriptionManager is told
            // about the logout.
            UserPreferences.setUser(getActivity(), null);
            UserPreferences.setPassword(getActivity(), null);
            UserPreferences.resetStatus(getActivity());

            // Notify SubscriptionManager
            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(getActivity());
            subscriptionManager.logoutUser();
        }

        // Posted even without an activity, so home-screen fragments refresh to the logged-out
        // state.
        EventBus.getDefault().post(new RefreshHomeScreenFragmentsEvent(""));

        // Switches the views back to the login prompt, shows the restore area again and rewires
        // the login button.
        showLoginSection();

        subscriptionsListener.resetStatus();

        // Records that the pro status changed through the user's own action.
        UserPreferences.setProUserStatusUpdatedByUser(getContext(), true);

        Analytics.Account.Logout.log();
    }

    /**
     * Read only when the login section is built, which happens in onCreateView and after logout.
     */
    public void setLaunchLoginView(boolean loginViewMode){
        isLoginViewMode = loginViewMode;
    }

    public void setRestoreLayoutModifier(RestoreLayoutModifier restoreLayoutModifier) {
        this.restoreLayoutModifier = restoreLayoutModifier;
    }

    public void setSubscriptionsListener(SubscriptionsListener subscriptionsListener) {
        this.subscriptionsListener = subscriptionsListener;
    }
}
