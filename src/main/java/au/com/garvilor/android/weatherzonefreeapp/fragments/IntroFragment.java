/*
 * Shows the intro as one of two layouts and sends the user onward. The first resume after install
 * shows part one and clears the first-run flag; any later resume shows part two. Both buttons lead
 * to notification settings if location permission is already granted, or to the location step if
 * not. Either way the host activity finishes.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.IntroLocationActivity;
import au.com.garvilor.android.weatherzonefreeapp.IntroNotificationSettingsActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.prefs.IntroPrefs;
import au.com.garvilor.android.weatherzonefreeapp.utils.PermissionUtils;

import butterknife.ButterKnife;

public class IntroFragment extends Fragment implements View.OnClickListener {

    View introPartOne;
    View introPartTwo;
    AppCompatButton getStarted;
    AppCompatButton next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragmentView = inflater.inflate(R.layout.fragment_intro, container, false);
        // Fills the four view fields through IntroFragment_ViewBinding; the listeners below would
        // fail on null fields if they ran first.
        ButterKnife.bind(this, fragmentView);
        getStarted.setOnClickListener(this);
        next.setOnClickListener(this);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared at once, so even returning to this fragment in the same session
        // shows part two.
        if(IntroPrefs.isFirstRun(getActivity())){
            IntroPrefs.setFirstRun(getActivity(), false);
            introPartOne.setVisibility(View.VISIBLE);
            introPartTwo.setVisibility(View.GONE);
        }else{
            introPartOne.setVisibility(View.GONE);
            introPartTwo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons take the same path, so it does not matter which part is visible.
        if(R.id.get_started == v.getId() || R.id.next == v.getId()){
            Intent intent;
            // Users who already granted location permission skip the location step and go straight
            // to notification settings; the home follows their location.
            if(PermissionUtils.hasLocationPermission(getActivity())){
                IntroLocationActivity.selectMyLocation(getActivity());
                intent = new Intent(getActivity(), IntroNotificationSettingsActivity.class);
            }else{
                intent = new Intent(getActivity(), IntroLocationActivity.class);
            }
            startActivity(intent);
            // Guards against the fragment being detached before finishing the host.
            if(getActivity()!= null) {
                getActivity().finish();
            }
        }
    }

}
