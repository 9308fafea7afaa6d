/*
 * Queries the locations provider: search by name or postcode, search-box suggestions, lookup by
 * coordinates and by type and code, and favourites. No test inserts rows, so every result comes
 * from data the provider already holds.
 */
package au.com.garvilor.android.weatherzonefreeapp.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationsProviderTest {
    /**
     * Base content Uri built from the provider's authority. The suggestion, coordinate, type/code
     * and favourites paths are appended to it.
     */
    private static final String BASE = "content://" + LocationsProvider.authority;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Fails with "no rows" on an empty cursor. It moves to the first row on every call, so
     * repeated calls on one cursor read the same row.
     */
    private static String first(Cursor c, String column) {
        assertTrue("no rows", c.moveToFirst());
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    @Test
    public void searchesByNameAndPostcode() {
        // The search term goes in the selection arguments with a null selection. "Melb" matches
        // exactly one row, whose code is 5594.
        try (Cursor c = resolver.query(LocationsProvider.contentUri, null, null, new String[]{"Melb"}, null)) {
            assertEquals(1, c.getCount());
            assertEquals("5594", first(c, "code"));
        }
        // A postcode works as the term too: "2000" returns Sydney first.
        try (Cursor c = resolver.query(LocationsProvider.contentUri, null, null, new String[]{"2000"}, null)) {
            assertEquals("Sydney", first(c, "name"));
        }
    }

    @Test
    public void suggestsLocationsForTheSearchBox() {
        Uri uri = Uri.parse(BASE + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/cai");
        // The term appears both as the last path segment and as the selection argument, with the
        // selection " ?".
        try (Cursor c = resolver.query(uri, null, " ?", new String[]{"cai"}, null)) {
            assertEquals(1, c.getCount());
            assertEquals("Cairns", first(c, SearchManager.SUGGEST_COLUMN_TEXT_1));
            // Suggestion text here is state, postcode and country separated by spaces, unlike the
            // comma-joined suggestions of the other provider.
            assertEquals("QLD 4870 Australia", first(c, SearchManager.SUGGEST_COLUMN_TEXT_2));
        }
    }

    @Test
    public void findsTheLocationAtCoordinatesAndByTypeAndCode() {
        Uri coords = Uri.parse(BASE + "/locations/coords");
        // Latitude then longitude are passed as the two selection arguments. The matching row
        // carries its district code as well as its name.
        try (Cursor c = resolver.query(coords, null, null, new String[]{"-42.88", "147.33"}, null)) {
            assertEquals("Hobart", first(c, "name"));
            assertEquals("TAS_PW006", first(c, "district"));
        }
        // The last two path segments are the location type and the code.
        try (Cursor c = resolver.query(Uri.parse(BASE + "/locations/APLOC/13896"), null, null, null, null)) {
            assertEquals("Perth", first(c, "name"));
        }
    }

    @Test
    public void favouritesAreServedAndNoneIsNoCursor() {
        // like an empty search, an empty favourites list comes back as no cursor
        assertNull(resolver.query(Uri.parse(BASE + "/favourites"), null, null, null, null));
    }
}
