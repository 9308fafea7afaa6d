/*
 * Reads and writes a TriggerEvent.GeoTriggerStopEvent as a JSON object keyed applicationState,
 * eventTime and localEventTime. The value adapters are resolved once from Moshi at construction
 * and reused by both directions. fromJson gathers the keys in any order, then builds the event
 * through its mask-taking constructor. That constructor is looked up reflectively the first time
 * and kept in constructorRef. toJson always emits all three keys, in the same order.
 */
package au.com.melmeren.point.model

import au.com.melmeren.point.net.engine.AppState
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant
import java.lang.reflect.Constructor

class TriggerEvent_GeoTriggerStopEventJsonAdapter(moshi: Moshi) :
        JsonAdapter<TriggerEvent.GeoTriggerStopEvent>() {

    /**
     * Positions here are the selectName results handled in fromJson, so reordering the names means
     * renumbering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("applicationState",
            "eventTime",
            "localEventTime")

    private val appStateAdapter: JsonAdapter<AppState> = moshi.adapter(AppState::class.java,
            emptySet(), "applicationState")

    private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java,
            emptySet(), "eventTime")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "localEventTime")

    /**
     * Filled on the first fromJson call. Concurrent first calls may each store a lookup, and later
     * calls reuse the stored one.
     */
    @Volatile
    private var constructorRef:
            Constructor<TriggerEvent.GeoTriggerStopEvent>? = null

    /**
     * Capacity 54 is 21 prefix characters plus 32 for the type name plus 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("TriggerEvent.GeoTriggerStopEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): TriggerEvent.GeoTriggerStopEvent {
        var applicationState: AppState? = null
        var eventTime: Instant? = null
        var localEventTime: String? = null
        // A set bit tells the constructor to use that parameter's default value.
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A name outside options yields -1 and stays unread, so it is skipped before its
            // value. A duplicate key keeps the last value, and a JSON null value throws
            // immediately.
            when (reader.selectName(options)) {
                0 -> {
                    applicationState = appStateAdapter.fromJson(reader)
                    if (applicationState == null) {
                        throw Util.unexpectedNull("applicationState", "applicationState", reader)
                    }
                }
                1 -> {
                    eventTime = instantAdapter.fromJson(reader)
                    if (eventTime == null) {
                        throw Util.unexpectedNull("eventTime", "eventTime", reader)
                    }
                    // Clearing bit 1 makes the constructor use the parsed eventTime. Example: with
                    // only eventTime present the mask is -1 and ~2 = -3.
                    mask1 = mask1 and 0xfffffffd.toInt()
                }
                2 -> {
                    localEventTime = stringAdapter.fromJson(reader)
                    if (localEventTime == null) {
                        throw Util.unexpectedNull("localEventTime", "localEventTime", reader)
                    }
                    mask1 = mask1 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<TriggerEvent.GeoTriggerStopEvent> =
                this.constructorRef ?:
                TriggerEvent.GeoTriggerStopEvent::class.java.getDeclaredConstructor(AppState::class.java,
                Instant::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Bit 0 stays set. The missingProperty check runs only after the whole object has been
        // read. A missing eventTime or localEventTime is passed as null and left to its default
        // via the mask.
        return localConstructor.newInstance(applicationState ?:
                throw Util.missingProperty("applicationState", "applicationState", reader), eventTime,
                localEventTime, mask1, null)
    }

    override fun toJson(writer: JsonWriter, value: TriggerEvent.GeoTriggerStopEvent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("applicationState")
        appStateAdapter.toJson(writer, value.applicationState)
        writer.name("eventTime")
        instantAdapter.toJson(writer, value.eventTime)
        writer.name("localEventTime")
        stringAdapter.toJson(writer, value.localEventTime)
        writer.endObject()
    }
}
