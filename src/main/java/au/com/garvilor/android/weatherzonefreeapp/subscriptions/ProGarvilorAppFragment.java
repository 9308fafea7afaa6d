/*
 * Builds the pro subscription screen. When a shared inventory has been supplied, the buy button
 * shows the monthly price for "wzapppromonthly". A click asks the listener to start registration,
 * and in buy mode that click fires automatically after a short delay. The stored pro status then
 * chooses between the default and active layouts. The static inventory, the buy mode and the
 * listener are read in onCreateView, so they have to be set before the view is created.
 */
package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.android.weatherzonefreeapp.util.Inventory;

import com.android.billingclient.api.SkuDetails;

public class ProGarvilorAppFragment extends Fragment {

    private RelativeLayout defaultlayout;
    private RelativeLayout activeLayout;
    private RelativeLayout inactiveLayout;
    private LinearLayout optionLightningProximity02;
    private Button buttonBuyPro;
    private boolean  isProBuyMode;
    private SubscriptionsListener subscriptionsListener;
    /**
     * Static and shared by every instance; while it is null, buy mode is ignored and the button
     * keeps its text.
     */
    private static Inventory inventory;


    public ProGarvilorAppFragment() {

    }

    public static ProGarvilorAppFragment newInstance(){
        ProGarvilorAppFragment fragment = new ProGarvilorAppFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pro_garvilor_app, container, false);
        defaultlayout = (RelativeLayout) rootView.findViewById(R.id.default_layout);
        activeLayout = (RelativeLayout)rootView.findViewById(R.id.active_layout);
        inactiveLayout = (RelativeLayout)rootView.findViewById(R.id.inactive_layout);

        buttonBuyPro = (Button)rootView.findViewById(R.id.button_buy_pro);

        // The store may answer without the "wzapppromonthly" details; the button then keeps its
        // own text.
        if(inventory != null && inventory.getSkuDetails("wzapppromonthly") != null) {
            SkuDetails skuDetails = inventory.getSkuDetails("wzapppromonthly");
            String loginMessage;
            // For AUD the formatted price is used as is. Otherwise the currency code goes first,
            // so "USD" and "$2.99" give "USD$2.99".
            if (skuDetails.getPriceCurrencyCode() != null && skuDetails
                    .getPriceCurrencyCode().equalsIgnoreCase("AUD")) {
                loginMessage = String.format(getResources().getString(R.string
                                .subscription_pro_price),
                        inventory.getSkuDetails("wzapppromonthly").getPrice());
            } else {
                loginMessage = String.format(getResources().getString(R.string
                                .subscription_pro_price), skuDetails
                        .getPriceCurrencyCode() + inventory.getSkuDetails("wzapppromonthly")
                        .getPrice());
            }
            buttonBuyPro.setText(loginMessage);
        }

        buttonBuyPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pro button goes to the listener's registration flow, not directly to a
                // purchase.
                subscriptionsListener.launchRegistration();
            }
        });

        // The click runs 500 ms later on the main looper, once onCreateView has returned. The
        // preference is cleared at once, so the request is acted on once.
        if(inventory != null && isProBuyMode){
            Handler handler = new Handler(Looper.getMainLooper());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonBuyPro.performClick();
                }
            }, 500);
            UserPreferences.setShowProBuyView(getContext(),false);
        }

        int status = UserPreferences.getSubscriptionProStatus(getActivity());

        // Only status 3 shows the active layout. Statuses 0, 1, 2, 4, 5 and any other value show
        // the default layout, and the inactive layout is hidden in every case.
        switch (status){
            case 1:
            case 2:
            case 4:
            case 5:
                defaultlayout.setVisibility(View.VISIBLE);
                activeLayout.setVisibility(View.GONE);
                inactiveLayout.setVisibility(View.GONE);
                break;
            case 3: //ACTIVE Use Case
                defaultlayout.setVisibility(View.GONE);
                activeLayout.setVisibility(View.VISIBLE);
                inactiveLayout.setVisibility(View.GONE);
                break;
            case 0: //DEFAULT Use Case
            default:
                defaultlayout.setVisibility(View.VISIBLE);
                activeLayout.setVisibility(View.GONE);
                inactiveLayout.setVisibility(View.GONE);
                break;
        };

        return rootView;
    }

    /**
     * Has to be set before onCreateView, the only place it is read.
     */
    public void setLaunchProBuyMode(boolean proBuyMode){
        isProBuyMode = proBuyMode;
    }

    public void setSubscriptionsListener(SubscriptionsListener subscriptionsListener) {
        this.subscriptionsListener = subscriptionsListener;
    }

    /**
     * Has to come before onCreateView so the price text and buy mode apply.
     */
    public static void setInventory(Inventory inventory) {
        ProGarvilorAppFragment.inventory = inventory;
    }
}
