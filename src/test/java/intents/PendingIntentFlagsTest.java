/*
 * Runs under Robolectric and checks that compatFlags and forPlatform add FLAG_IMMUTABLE to flags
 * without FLAG_MUTABLE, and that compatFlags returns FLAG_MUTABLE unchanged, without adding
 * FLAG_IMMUTABLE beside it.
 */
package intents;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PendingIntentFlagsTest {

    @Test
    public void addsImmutableUnlessMutableWasAskedFor() {
        assertEquals(PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                PendingIntentFlags.compatFlags(PendingIntent.FLAG_CANCEL_CURRENT));
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                PendingIntentFlags.forPlatform(PendingIntent.FLAG_UPDATE_CURRENT));
        assertEquals(PendingIntent.FLAG_MUTABLE, PendingIntentFlags.compatFlags(PendingIntent.FLAG_MUTABLE));
    }
}
