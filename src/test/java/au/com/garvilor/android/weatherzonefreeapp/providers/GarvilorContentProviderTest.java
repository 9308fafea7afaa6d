/*
 * Exercises the provider through the application's ContentResolver. One test inserts a conditions
 * row and queries it back by location code. The other writes a row straight into the locations
 * table with DatabaseHelper and reads it back as a search suggestion.
 */
package au.com.garvilor.android.weatherzonefreeapp.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import au.com.garvilor.android.weatherzonelib.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GarvilorContentProviderTest {
    /**
     * Must match the provider's registered authority, or the resolver cannot route the suggestion
     * query to it.
     */
    private static final String AUTHORITY = "au.com.garvilor.android.weatherzonefreeapp.providers.GarvilorContentProvider";
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @Test
    public void storesAndQueriesConditions() {
        ContentValues values = new ContentValues();
        values.put("loc_type", "APLOC");
        values.put("loc_code", "624");
        values.put("temp_c", 24.3);
        values.put("update_time", System.currentTimeMillis());
        // A non-null Uri shows the insert reached the provider and stored a row.
        Uri row = resolver.insert(Utils.getConditionsUri(app), values);
        assertNotNull(row);

        // The "?" is bound to "624". Try-with-resources closes the cursor even when an assertion
        // fails.
        try (Cursor c = resolver.query(Utils.getConditionsUri(app), null, "loc_code=?", new String[]{"624"}, null)) {
            assertTrue(c.moveToFirst());
            // Compared within 0.001, because the temperature is read back as a floating-point
            // double.
            assertEquals(24.3, c.getDouble(c.getColumnIndexOrThrow("temp_c")), 0.001);
        }
    }

    @Test
    public void suggestsPreviouslySearchedLocations() {
        ContentValues location = new ContentValues();
        location.put("name", "Sydney");
        location.put("state", "NSW");
        location.put("postcode", "2000");
        location.put("country_name", "Australia");
        location.put("searched_time", System.currentTimeMillis());
        // Inserts directly into the database, bypassing the provider. The suggestion query below
        // finds the row, so it reads the same database.
        new DatabaseHelper(app).getWritableDatabase().insert("locations", null, location);

        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Sydney", c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            // The second suggestion line joins country, state and postcode with ", ".
            assertEquals("Australia, NSW, 2000", c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
        }
    }
}
