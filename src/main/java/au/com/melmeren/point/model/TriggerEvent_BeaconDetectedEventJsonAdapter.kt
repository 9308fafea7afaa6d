/*
 * Converts TriggerEvent.BeaconDetectedEvent to and from a JSON object with seven keys. Each value
 * goes through a Moshi adapter that is built once in init. fromJson accepts the keys in any order
 * and collects them in local variables. It rejects explicit nulls and missing required keys, then
 * builds the event through the constructor that takes a bitmask, so an absent eventTime or
 * localEventTime falls back to the class's defaults. toJson writes the same seven keys in the
 * order of the options table, and the cached constructor is the only mutable state.
 */
package au.com.melmeren.point.model

import au.com.melmeren.application.model.Proximity
import au.com.melmeren.point.net.engine.AppState

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Constructor
import java.util.UUID

import com.squareup.moshi.internal.Util

import org.threeten.bp.Instant

internal class TriggerEvent_BeaconDetectedEventJsonAdapter(moshi: Moshi) : JsonAdapter<TriggerEvent.BeaconDetectedEvent>() {
    /**
     * Key table whose positions 0 to 6 are the indices selectName returns; any reordering here
     * must be matched by the when branches in fromJson.
     */
    private val options: JsonReader.Options
    private val uUIDAdapter: JsonAdapter<UUID>
    private val stringAdapter: JsonAdapter<String>
    private val proximityAdapter: JsonAdapter<Proximity>
    private val listOfRealLocationDetailsAdapter: JsonAdapter<List<RealLocationDetails>>
    private val appStateAdapter: JsonAdapter<AppState>
    private val instantAdapter: JsonAdapter<Instant>
    @Volatile
    private var constructorRef: Constructor<TriggerEvent.BeaconDetectedEvent>? = null

    init {
        val options = JsonReader.Options.of("beaconId", "beaconName", "proximity", "locations", "applicationState", "eventTime", "localEventTime")
        this.options = options
        this.uUIDAdapter = moshi.adapter(UUID::class.java, emptySet(), "beaconId")
        // The third argument only names the property in Moshi's error messages; this same String
        // adapter also reads and writes localEventTime.
        this.stringAdapter = moshi.adapter(String::class.java, emptySet(), "beaconName")
        this.proximityAdapter = moshi.adapter(Proximity::class.java, emptySet(), "proximity")
        // Built as a parameterized type so that Moshi resolves an adapter for RealLocationDetails
        // elements rather than for a raw List.
        val locationsType = Types.newParameterizedType(List::class.java, RealLocationDetails::class.java)
        this.listOfRealLocationDetailsAdapter = moshi.adapter(locationsType, emptySet(), "locations")
        this.appStateAdapter = moshi.adapter(AppState::class.java, emptySet(), "applicationState")
        this.instantAdapter = moshi.adapter(Instant::class.java, emptySet(), "eventTime")
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(TriggerEvent.BeaconDetectedEvent)"
    }

    override fun fromJson(reader: JsonReader): TriggerEvent.BeaconDetectedEvent {
        reader.beginObject()
        // A cleared bit tells the default constructor that the property was read and its default is not used
        var mask: Int = -1
        var beaconId: UUID? = null
        var beaconName: String? = null
        var proximity: Proximity? = null
        var locations: List<RealLocationDetails>? = null
        var applicationState: AppState? = null
        var eventTime: Instant? = null
        var localEventTime: String? = null
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name not in the table,
            // whose name and value are then skipped; a repeated key overwrites the earlier value.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for any key throws here immediately, before the check
                    // for missing properties runs.
                    beaconId = this.uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("beaconId", "beaconId", reader)
                }
                1 -> {
                    beaconName = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("beaconName", "beaconName", reader)
                }
                2 -> {
                    proximity = this.proximityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("proximity", "proximity", reader)
                }
                3 -> {
                    locations = this.listOfRealLocationDetailsAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("locations", "locations", reader)
                }
                4 -> {
                    applicationState = this.appStateAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("applicationState", "applicationState", reader)
                }
                5 -> {
                    eventTime = this.instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventTime", "eventTime", reader)
                    // Clears bit 5, which is the position of eventTime among the constructor
                    // parameters: -1 and 0xffffffdf keeps every bit except 0x20, so the
                    // constructor uses the read value instead of the default.
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    localEventTime = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("localEventTime", "localEventTime", reader)
                    // Bit 6 (0x40) marks localEventTime as read; if both optional keys were read,
                    // mask ends as 0xffffff9f.
                    mask = mask and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // Looks up the constructor that takes the seven properties plus an int mask and the
        // DEFAULT_CONSTRUCTOR_MARKER type, so that defaults can be applied one parameter at a
        // time.
        val localConstructorRef = this.constructorRef
                ?: Util.DEFAULT_CONSTRUCTOR_MARKER.let { defaultMarker ->
                    TriggerEvent.BeaconDetectedEvent::class.java.getDeclaredConstructor(UUID::class.java, String::class.java, Proximity::class.java,
                            List::class.java, AppState::class.java, Instant::class.java, String::class.java, Int::class.javaPrimitiveType,
                            defaultMarker)
                            .also {
                                this.constructorRef = it
                            }
                }
        val args = arrayOfNulls<Any>(9)
        // A required key that never appeared throws here, after the whole object has already been
        // consumed.
        args[0] = beaconId ?: throw Util.missingProperty("beaconId", "beaconId", reader)
        args[1] = beaconName ?: throw Util.missingProperty("beaconName", "beaconName", reader)
        args[2] = proximity ?: throw Util.missingProperty("proximity", "proximity", reader)
        args[3] = locations ?: throw Util.missingProperty("locations", "locations", reader)
        args[4] = applicationState ?: throw Util.missingProperty("applicationState", "applicationState", reader)
        // These two may still be null; their mask bits are still set, so the constructor
        // substitutes defaults for them.
        args[5] = eventTime
        args[6] = localEventTime
        args[7] = mask
        args[8] = null
        return localConstructorRef.newInstance(*args)
    }

    override fun toJson(writer: JsonWriter, value: TriggerEvent.BeaconDetectedEvent?) {
        if (value == null) {
            // Null is refused here; a nullSafe() wrapper deals with nulls before this adapter is
            // reached.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in options order with no null checks, so every property value is passed
        // to its own adapter as it is.
        writer.name("beaconId")
        uUIDAdapter.toJson(writer, value.beaconId)
        writer.name("beaconName")
        stringAdapter.toJson(writer, value.beaconName)
        writer.name("proximity")
        proximityAdapter.toJson(writer, value.proximity)
        writer.name("locations")
        listOfRealLocationDetailsAdapter.toJson(writer, value.locations)
        writer.name("applicationState")
        appStateAdapter.toJson(writer, value.applicationState)
        writer.name("eventTime")
        instantAdapter.toJson(writer, value.eventTime)
        writer.name("localEventTime")
        stringAdapter.toJson(writer, value.localEventTime)
        writer.endObject()
    }
}
