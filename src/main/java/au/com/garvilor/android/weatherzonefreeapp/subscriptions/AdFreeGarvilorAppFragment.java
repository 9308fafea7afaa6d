/*
 * Builds the ad-free purchase screen. When a shared inventory has been supplied, the buy button
 * shows the store price for "wzappadfree". A click asks the listener to start the ad-free
 * purchase, and in buy mode that click is also fired automatically. The stored ad-free status then
 * picks which one of three layouts is visible. The inventory, the buy mode and the listener are
 * all read when the view is created, so the host has to set them before the fragment is shown.
 */
package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.GarvilorApplication;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.android.weatherzonefreeapp.util.Inventory;

import com.android.billingclient.api.SkuDetails;

public class AdFreeGarvilorAppFragment extends Fragment {

    private RelativeLayout defaultlayout;
    private RelativeLayout activeLayout;
    private RelativeLayout inactiveLayout;
    private Button buttonBuyAdFree;
    private boolean  isAdFreeBuyMode;
    private SubscriptionsListener subscriptionsListener;
    /**
     * Static, so one setInventory call applies to every instance of this fragment. While it is
     * null, the button keeps its layout text and buy mode does nothing.
     */
    private static Inventory inventory;

    public AdFreeGarvilorAppFragment() {
    }

    public static AdFreeGarvilorAppFragment newInstance(){
        AdFreeGarvilorAppFragment fragment = new AdFreeGarvilorAppFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ad_free_garvilor_app, container, false);
        defaultlayout = (RelativeLayout) rootView.findViewById(R.id.default_layout);
        activeLayout = (RelativeLayout)rootView.findViewById(R.id.active_layout);
        inactiveLayout = (RelativeLayout)rootView.findViewById(R.id.inactive_layout);

        buttonBuyAdFree = (Button)rootView.findViewById(R.id.button_buy_ad_free);

        // For AUD, the store's formatted price goes into the string as is. For any other currency
        // the code is put in front, so code "NZD" with price "$4.99" becomes "NZD$4.99".
        if(inventory != null && inventory.getSkuDetails("wzappadfree") != null) {
            SkuDetails skuDetails = inventory.getSkuDetails("wzappadfree");
            // A null price becomes an empty string, so the format string still gets an argument.
            String adFreePrice = inventory.getSkuDetails("wzappadfree").getPrice();
            String loginMessage;
            if (skuDetails.getPriceCurrencyCode() != null && skuDetails
                    .getPriceCurrencyCode().equalsIgnoreCase("AUD")){
                loginMessage = String.format(getResources().getString(R.string
                                .subscription_adfree_price), adFreePrice == null ? "" : adFreePrice);
            }else {
                loginMessage = String.format(getResources().getString(R.string
                                .subscription_adfree_price), skuDetails
                        .getPriceCurrencyCode() + (adFreePrice == null ? "" : adFreePrice));
            }

            buttonBuyAdFree.setText(loginMessage);
        }

        buttonBuyAdFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener has to be set before any click, including the automatic one below.
                subscriptionsListener.launchAdFreePurchase();
            }
        });

        // The click is posted to the main looper and runs 500 ms after onCreateView returns. The
        // preference is cleared at once, so a stored request to open the purchase is acted on
        // once.
        if(inventory != null && isAdFreeBuyMode){
            Handler handler = new Handler(Looper.getMainLooper());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonBuyAdFree.performClick();
                }
            }, 500);
            UserPreferences.setShowAdFreeBuyView(getContext(),false);
        }

        // Status 1 shows the active layout and 2 shows the inactive one. Any other value,
        // including 0, falls to the default layout, so exactly one of the three is visible.
        int status = UserPreferences.getSubscriptionAdFreeStatus(getActivity());

        switch (status){
            case 1: //ACTIVE Use Case
                defaultlayout.setVisibility(View.GONE);
                activeLayout.setVisibility(View.VISIBLE);
                inactiveLayout.setVisibility(View.GONE);
                break;
            case 2: //INACTIVE Use Case
                defaultlayout.setVisibility(View.GONE);
                activeLayout.setVisibility(View.GONE);
                inactiveLayout.setVisibility(View.VISIBLE);
                break;
            case 0: //DEFAULT Use Case
            default:
                defaultlayout.setVisibility(View.VISIBLE);
                activeLayout.setVisibility(View.GONE);
                inactiveLayout.setVisibility(View.GONE);
                break;
        };

        buttonBuyAdFree.setTypeface(GarvilorApplication.boldTypeface);
        return rootView;
    }

    /**
     * Read only in onCreateView, so this has to be called before the view is created to take
     * effect.
     */
    public void setLaunchAdFreeBuyMode(boolean adFreeBuyMode){
        isAdFreeBuyMode = adFreeBuyMode;
    }

    public void setSubscriptionsListener(SubscriptionsListener subscriptionsListener) {
        this.subscriptionsListener = subscriptionsListener;
    }

    /**
     * Has to come before onCreateView for the price text and buy mode to apply.
     */
    public static void setInventory(Inventory inventory) {
        AdFreeGarvilorAppFragment.inventory = inventory;
    }
}
