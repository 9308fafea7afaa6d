/*
 * Plain JUnit tests of the JSON form of the beacon-detected event, using a Moshi adapter that
 * writes Instant and UUID values as strings. One test round-trips a full event. The other checks
 * that beaconName must be non-null, that beaconId must be present, and that the event and local
 * times are filled in when absent.
 */
package au.com.melmeren.point.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.point.net.engine.AppState;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.threeten.bp.Instant;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

public class TriggerEventJsonTest {

    /** Moshi as the SDK builds it: its models' generated adapters plus ISO strings for Instant and UUID. */
    private final JsonAdapter<TriggerEvent.BeaconDetectedEvent> adapter = new Moshi.Builder()
            .add(Instant.class, new JsonAdapter<Instant>() {
                @Override
                public Instant fromJson(JsonReader reader) throws IOException {
                    // Instant.parse reads the same ISO form that toString writes, which keeps the
                    // round trip exact.
                    return Instant.parse(reader.nextString());
                }

                @Override
                public void toJson(JsonWriter writer, Instant value) throws IOException {
                    writer.value(value.toString());
                }
            })
            .add(UUID.class, new JsonAdapter<UUID>() {
                @Override
                public UUID fromJson(JsonReader reader) throws IOException {
                    // UUID.fromString reverses UUID.toString, the form toJson writes.
                    return UUID.fromString(reader.nextString());
                }

                @Override
                public void toJson(JsonWriter writer, UUID value) throws IOException {
                    writer.value(value.toString());
                }
            })
            .build()
            .adapter(TriggerEvent.BeaconDetectedEvent.class);

    @Test
    public void beaconDetectedEventRoundTrips() throws IOException {
        Instant time = Instant.parse("2026-03-01T02:03:04Z");
        RealLocationDetails fix = new RealLocationDetails(153.02, -27.47, 12f, time, 30.0, null, 90f, 1.5f);
        // Both an event time and an explicit local time string are given, so the round trip must
        // keep them as supplied.
        TriggerEvent.BeaconDetectedEvent event = new TriggerEvent.BeaconDetectedEvent(
                UUID.fromString("0b7c2d1e-1111-4222-8333-944455556666"), "Front door", Proximity.Near,
                Collections.singletonList(fix), AppState.FOREGROUND, time, "2026-03-01T12:03:04+10:00");

        String json = adapter.toJson(event);

        // Proximity Near must be written as lowercase "near". The JSON is the assertion message,
        // so a failure shows what was written.
        assertTrue(json, json.contains("\"proximity\":\"near\""));
        // Equality after the round trip shows every field survived.
        assertEquals(event, adapter.fromJson(json));
    }

    @Test
    public void requiredFieldsAndDefaults() throws IOException {
        // start and rest build the JSON around beaconName. rest leaves out eventTime and
        // localEventTime, which the last check relies on.
        String start = "{\"beaconId\":\"0b7c2d1e-1111-4222-8333-944455556666\",\"beaconName\":";
        String rest = ",\"proximity\":\"far\",\"locations\":[],\"applicationState\":\"BACKGROUND\"";
        try {
            // An explicit null must be rejected with a message naming the field.
            adapter.fromJson(start + "null" + rest + "}");
            fail("null beaconName accepted");
        } catch (JsonDataException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("beaconName"));
        }
        try {
            // Leaving out beaconId entirely must be rejected in the same way.
            adapter.fromJson("{\"beaconName\":\"x\"" + rest + "}");
            fail("missing beaconId accepted");
        } catch (JsonDataException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("beaconId"));
        }
        // Without eventTime/localEventTime, the event gets the current time and its local form.
        TriggerEvent.BeaconDetectedEvent event = adapter.fromJson(start + "\"x\"" + rest + "}");
        // Compared against the event's own time rather than the clock, so the check does not
        // depend on when it runs.
        assertEquals(EventTimeKt.toLocalEventTimeString(event.getEventTime()), event.getLocalEventTime());
    }
}
