/*
 * Shows the account's alert settings and keeps two switches in step with where each choice is
 * stored: the my-location switch with LanguageSettings, followed by an update of
 * BccRegisterLocationUpdateService, and the my-addresses switch with WeatherApi. The widgets are
 * bound by ButterKnife in onCreateView and released in onDestroyView. The location switch is set
 * from local settings at once. The greeting and the addresses switch wait for the asynchronous
 * getStatus reply, which also triggers a push token update. Logout clears the account, turns
 * location updates off and returns to the login screen.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.status;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.bcc.ErrorUtils;
import au.com.garvilor.android.weatherzonefreeapp.bcc.api.BccUpdateGcmTokenService;
import au.com.garvilor.android.weatherzonefreeapp.bcc.locations.BccRegisterLocationUpdateService;
import au.com.garvilor.android.weatherzonefreeapp.bcc.login.BccLoginActivity;
import au.com.garvilor.android.weatherzonefreeapp.bcc.portal.BccPortalActivity;
import au.com.garvilor.android.weatherzonefreeapp.views.SafeSwitch;
import bccapi.LanguageSettings;
import bccapi.WeatherApi;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The council account: greeting, "my addresses" and "my location" alert switches, manage account
 * (the council portal) and logout. The my-location switch turns the background location updates
 * on and off.
 */
public class BccStatusFragment extends Fragment {
    TextView textHello;
    TextView textTitle;
    TextView statusImportantNotice;
    TextView confirmationHomeAddress;
    TextView textWarningDisablePush;
    TextView textDescriptionMyLocation;
    SafeSwitch switchMyAddresses;
    SafeSwitch switchMyLocation;
    Button buttonManageAccount;
    Button buttonLogout;
    LinearLayout statusContainerTop;
    LinearLayout confirmationContainerTop;
    RelativeLayout myAddressesContainer;
    RelativeLayout myLocationContainer;

    private Unbinder mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bcc_status, container, false);
        // The unbinder is kept so that onDestroyView can release the bound views; the view fields
        // are only usable between these two callbacks.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The saved state is applied before the listener below is attached, so restoring it
        // neither saves the value again nor updates the service.
        switchMyLocation.setSafeCheck(LanguageSettings.getInstance().isLocationUpdatesEnabled(), SafeSwitch.LISTENER_SILENT);
        switchMyLocation.setOnSafeCheckedListener(new SafeSwitch.OnSafeCheckedListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved first, and the background location updates are then brought
                // in line with the settings.
                LanguageSettings.getInstance().setLocationUpdatesEnabled(isChecked);
                BccRegisterLocationUpdateService.updateForSettings(getContext());
            }

            @Override
            public void onAlwaysCalledListener(CompoundButton buttonView, boolean isChecked) {
                // The warning depends on both switches, so each switch's listener refreshes it,
                // apart from the write done in onCheckedChanged.
                updatePushWarning();
            }
        });
        switchMyAddresses.setOnSafeCheckedListener(new SafeSwitch.OnSafeCheckedListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WeatherApi.getInstance().setAddressAlertsEnabled(isChecked);
            }

            @Override
            public void onAlwaysCalledListener(CompoundButton buttonView, boolean isChecked) {
                updatePushWarning();
            }
        });
        // Computed once from the initial states; the addresses switch keeps its layout default
        // until getStatus answers.
        updatePushWarning();

        WeatherApi.getInstance().getStatus(new WeatherApi.Callback() {
            @Override
            public void onSuccess(WeatherApi.Account account) {
                // The reply can arrive after the view was destroyed and the bound fields released,
                // so in that case it is dropped.
                if (getView() == null) {
                    return;
                }
                textHello.setText(getString(R.string.bcc_status_hello, account.firstName));
                // Applied with LISTENER_SILENT, as the saved location state was above, because
                // this mirrors a stored value rather than a user choice.
                switchMyAddresses.setSafeCheck(account.addressAlertsEnabled, SafeSwitch.LISTENER_SILENT);
                // A token update is requested only after a successful status reply.
                BccUpdateGcmTokenService.requestTokenUpdate(getContext());
            }

            @Override
            public void onError(int code, String description) {
                if (getView() != null) {
                    // ErrorUtils turns the code into a message, which is shown on this view;
                    // nothing is shown once the view is gone.
                    ErrorUtils.showError(getView(), ErrorUtils.getMessage(getContext(), code));
                }
            }
        });
    }

    private void updatePushWarning() {
        // Example: both switches off gives noAlerts true, so the warning shows; turning either
        // switch on hides it.
        boolean noAlerts = !switchMyAddresses.isChecked() && !switchMyLocation.isChecked();
        textWarningDisablePush.setVisibility(noAlerts ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    void onManageAccountButtonClicked(View view) {
        startActivity(new Intent(getContext(), BccPortalActivity.class));
    }

    /**
     * The account is logged out and location updates are disabled, and the service is told, before
     * the login screen opens. Finishing the host then removes the status screen from the back
     * stack.
     */
    void onLogoutButtonClicked(View view) {
        WeatherApi.getInstance().logout();
        LanguageSettings.getInstance().setLocationUpdatesEnabled(false);
        BccRegisterLocationUpdateService.updateForSettings(getContext());
        startActivity(new Intent(getContext(), BccLoginActivity.class));
        getActivity().finish();
    }

    void onMyLocationDescriptionClicked(View view) {
        // Toggling the switch itself sends the change through the switch's own listener, so the
        // tap is saved and the service is updated.
        switchMyLocation.toggle();
    }
}
