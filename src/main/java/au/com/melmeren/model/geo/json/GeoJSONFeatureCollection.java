/*
 * Keeps features in insertion order in a list and also indexes those with a non-empty ID in a map.
 * Adding a feature whose ID is already mapped replaces the earlier one. The iterator's remove
 * keeps the map in step with the list.
 */
package au.com.melmeren.model.geo.json;

import au.com.melmeren.util.Strings;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class GeoJSONFeatureCollection<TF extends IGeoJSONFeature> extends AbstractCollection<TF>
        implements IGeoJSONFeatureCollection<TF> {

    /**
     * Holds only features with a non-empty ID, one per ID.
     */
    private final Map<String, TF> featuresById = new HashMap<>();
    /**
     * Sets the iteration order and the size.
     */
    private final List<TF> features = new ArrayList<>();

    @Override
    public boolean add(final TF feature) {

        boolean needed = false;

        final String id = feature.getID();
        // Features without an ID bypass the map, so getById can never return them, and any number
        // of them may be added.
        if (Strings.isEmpty(id)) {
            features.add(feature);
            needed = true;

        } else {
            // The put also returns the previous holder of the ID, which picks one of the three
            // branches below.
            IGeoJSONFeature probe = this.featuresById.put(id, feature);

            if (probe == null) {
                // add to list and return true
                features.add(feature);
                needed = true;

            } else if (probe == feature) {
                // return false
                needed = false;

            } else {
                // substitute
                features.remove(probe);
                // The replacement goes to the end of the list, so adding A, B, then A' with A's ID
                // iterates B, A'.
                features.add(feature);
                needed = true;
            }
        }

        return needed;

    }

    @SuppressWarnings("unchecked")
    public TF getById(final String id) {
        // Returns null for unknown IDs and for features added without an ID.
        return (TF)featuresById.get(id);
    }

    @Override
    public Iterator<TF> iterator() {
        final Iterator<TF> it = features.iterator();
        return new Iterator<TF>() {
            private TF last;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public TF next() {
                // Remembers the returned feature so remove can find its map entry.
                last = it.next();
                return last;
            }

            @Override
            public void remove() {
                it.remove();
                final String id = last.getID();
                // The identity check drops the map entry only if it still points at this exact
                // instance, not at a feature that replaced it.
                if (featuresById.get(id) == last) {
                    featuresById.remove(id);
                }
            }
        };
    }

    @Override
    public int size() {
        return features.size();
    }

}
