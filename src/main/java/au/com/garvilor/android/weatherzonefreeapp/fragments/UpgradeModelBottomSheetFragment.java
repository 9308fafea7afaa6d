/*
 * Bottom sheet that offers login or a pro upgrade. The host sets the listener, inventory and
 * navigation helper before the sheet is shown. onViewCreated then fills the price from the
 * inventory and wires the three buttons. Login and upgrade each tell the listener, set a
 * preference flag and then call navigate, which marks the sheet as navigated. That mark stops
 * onDismiss from also reporting a plain dismissal.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.adapters.LocalWeatherScrollHelper;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.android.weatherzonefreeapp.util.Inventory;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Sheet that tells the user a feature needs a pro subscription, with buttons to log in, to
 * upgrade, or to leave it. Log in and upgrade open the subscriptions page (with its login or pro
 * panel open) through the navigation helper.
 */
public class UpgradeModelBottomSheetFragment extends BottomSheetDialogFragment {
    /** Navigation codes of the sheet's buttons, handled by the home screen. */
    public static final int MENU_UPGRADE = 19;
    public static final int MENU_LOGIN = 20;

    /**
     * didDismissUpgradeModel fires only when neither button has called navigate first; pressing
     * both buttons before the sheet goes away sends both goto calls.
     */
    public interface UpgradeModalListener {
        void didDismissUpgradeModel();

        void didGotoLoginFromUpgradeModel();

        void didGotoUpgradeFromUpgradeModel();
    }

    private UpgradeModalListener mListener;
    private Inventory mInventory;
    private LocalWeatherScrollHelper.OnNavigationChangeHelper mOnNavigationChangeHelper;
    /**
     * Set by navigate and never cleared, so any dismissal after a button press counts as
     * navigation, not as a plain close.
     */
    private boolean mNavigated;

    public UpgradeModelBottomSheetFragment() {
    }

    public void setListener(UpgradeModalListener listener) {
        mListener = listener;
    }

    public void setInventory(Inventory inventory) {
        mInventory = inventory;
    }

    public void setOnNavigationChangeHelper(LocalWeatherScrollHelper.OnNavigationChangeHelper helper) {
        mOnNavigationChangeHelper = helper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upgrade_model, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView price = view.findViewById(R.id.subtitle);
        // With no inventory, or no SKU details for this id, the price label is hidden rather than
        // left showing the layout's text.
        if (mInventory != null && mInventory.getSkuDetails("wzapppromonthly") != null) {
            price.setText(mInventory.getSkuDetails("wzapppromonthly").getPrice());
        } else {
            price.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_login).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.didGotoLoginFromUpgradeModel();
            }
            // The flag is written before navigate so it is already stored when the navigation
            // helper acts on MENU_LOGIN.
            UserPreferences.setShowLoginView(requireContext(), true);
            navigate(MENU_LOGIN);
        });
        view.findViewById(R.id.button_buy_pro).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.didGotoUpgradeFromUpgradeModel();
            }
            UserPreferences.setShowProBuyView(requireContext(), true);
            navigate(MENU_UPGRADE);
        });
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
    }

    /**
     * With a helper, the sheet is left for the host to remove; without one it dismisses itself,
     * and onDismiss then stays silent because the flag is already set.
     */
    private void navigate(int menuItem) {
        mNavigated = true;
        if (mOnNavigationChangeHelper != null) {
            mOnNavigationChangeHelper.onNavigationItemClicked(menuItem);
        } else {
            dismiss();
        }
    }

    /**
     * Only plain closes reach the listener here: the close button, a swipe, or a tap outside
     * before any navigation.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!mNavigated && mListener != null) {
            mListener.didDismissUpgradeModel();
        }
    }
}
