package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.weatherzonewebservice.model.Location;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the home pages that show one location. The location travels in the arguments, and the
 * page is registered on the EventBus while it is started, so the {@code @Subscribe} methods that
 * subclasses declare (composited radar frames, ad events) reach it.
 */
public abstract class BaseLocalWeatherFragment extends Fragment {
    public static final String ARG_LOCATION = "au.com.garvilor.android.v5.location";

    protected Location mLocation;

    /**
     * Replaces any arguments the fragment already had, and returns the same fragment.
     */
    public static BaseLocalWeatherFragment applyLocationArguments(Location location, BaseLocalWeatherFragment fragment) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_LOCATION, location);
        fragment.setArguments(arguments);
        return fragment;
    }

    protected abstract String tag();

    /**
     * Tags the requests of this page for its location, so that replies meant for another page or
     * location are told apart.
     */
    public String getLocationTag() {
        // Without a location every page of one kind shares the bare tag.
        if (mLocation == null) {
            return tag();
        }
        // For example, tag() "radar" with type T and code 42 gives "radar:T:42".
        return tag() + ":" + mLocation.getType() + ":" + mLocation.getCode();
    }

    public Analytics.Event eventForStickyBannerAdvertWasViewed() {
        return null;
    }

    public Analytics.Event eventForStickyBannerAdvertWasNotViewed() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLocation = getArguments().getParcelable(ARG_LOCATION);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when an object is registered twice. It also throws when the class has no
        // @Subscribe method, so every subclass needs at least one.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistered on every stop, so events are not delivered while the page is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
