/*
 * Orders locations by the natural ordering of their country-region values. A null location or a
 * null region on either side makes the pair compare as equal.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import au.com.garvilor.weatherzonewebservice.model.Location;

import java.util.Comparator;

class LocationCountryRegionComparator  implements Comparator<Location> {
    final LocationListFragment fragment;
    LocationCountryRegionComparator(LocationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(Location l1, Location l2) {
        if ((l1 != null) && (l2 != null)) {
            if ((l1.getCountryRegion() != null) && (l2.getCountryRegion() != null)) {
                return l1.getCountryRegion().compareTo(l2.getCountryRegion());
            }
        }
        // Reached when either location or either region is null; returning 0 treats such a pair as
        // equal.
        return 0;
    }
}
