/*
 * Converts TriggerEvent.BeaconLostEvent to and from a JSON object with eight keys. It follows the
 * same scheme as the detected-event adapter, with an extra required dwellTime number. fromJson
 * gathers the values in any key order and fails on explicit nulls or missing required keys. It
 * then calls the mask-taking constructor, so eventTime and localEventTime use the class defaults
 * when absent. toJson emits all eight keys in a fixed order. The delegate adapters are created
 * once in init, and the reflective constructor is cached on the first decode.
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

internal class TriggerEvent_BeaconLostEventJsonAdapter(moshi: Moshi) : JsonAdapter<TriggerEvent.BeaconLostEvent>() {
    /**
     * Positions 0 to 7 here are the indices matched by the when branches; dwellTime at index 3
     * shifts every later key down by one compared with the detected-event table.
     */
    private val options: JsonReader.Options
    private val uUIDAdapter: JsonAdapter<UUID>
    private val stringAdapter: JsonAdapter<String>
    private val proximityAdapter: JsonAdapter<Proximity>
    private val longAdapter: JsonAdapter<Long>
    private val listOfRealLocationDetailsAdapter: JsonAdapter<List<RealLocationDetails>>
    private val appStateAdapter: JsonAdapter<AppState>
    private val instantAdapter: JsonAdapter<Instant>
    /**
     * Cached after the first lookup; because the field is volatile, a reference written by one
     * thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<TriggerEvent.BeaconLostEvent>? = null

    init {
        val options = JsonReader.Options.of("beaconId", "beaconName", "proximity", "dwellTime", "locations", "applicationState",
                "eventTime", "localEventTime")
        this.options = options
        this.uUIDAdapter = moshi.adapter(UUID::class.java, emptySet(), "beaconId")
        this.stringAdapter = moshi.adapter(String::class.java, emptySet(), "beaconName")
        this.proximityAdapter = moshi.adapter(Proximity::class.java, emptySet(), "proximity")
        // Requests the adapter for primitive long, and its result is held in a nullable Long local
        // until it is checked.
        this.longAdapter = moshi.adapter(java.lang.Long.TYPE, emptySet(), "dwellTime")
        val locationsType = Types.newParameterizedType(List::class.java, RealLocationDetails::class.java)
        this.listOfRealLocationDetailsAdapter = moshi.adapter(locationsType, emptySet(), "locations")
        this.appStateAdapter = moshi.adapter(AppState::class.java, emptySet(), "applicationState")
        this.instantAdapter = moshi.adapter(Instant::class.java, emptySet(), "eventTime")
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(TriggerEvent.BeaconLostEvent)"
    }

    override fun fromJson(reader: JsonReader): TriggerEvent.BeaconLostEvent {
        reader.beginObject()
        // A cleared bit tells the default constructor that the property was read and its default is not used
        var mask: Int = -1
        var beaconId: UUID? = null
        var beaconName: String? = null
        var proximity: Proximity? = null
        // Boxed and nullable so that "not yet read" can be told apart from a real value of 0.
        var dwellTime: Long? = null
        var locations: List<RealLocationDetails>? = null
        var applicationState: AppState? = null
        var eventTime: Instant? = null
        var localEventTime: String? = null
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped together with their values; when a key
            // repeats, the last value wins.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    beaconId = this.uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("beaconId", "beaconId", reader)
                }
                1 -> {
                    beaconName = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("beaconName", "beaconName", reader)
                }
                2 -> {
                    proximity = this.proximityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("proximity", "proximity", reader)
                }
                3 -> {
                    // A JSON null for dwellTime is rejected here rather than read as zero.
                    dwellTime = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dwellTime", "dwellTime", reader)
                }
                4 -> {
                    locations = this.listOfRealLocationDetailsAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("locations", "locations", reader)
                }
                5 -> {
                    applicationState = this.appStateAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("applicationState", "applicationState", reader)
                }
                6 -> {
                    eventTime = this.instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventTime", "eventTime", reader)
                    // Index 6 is eventTime's constructor position in this class, so this clears
                    // 0x40, not the 0x20 used by the detected-event adapter.
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    localEventTime = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("localEventTime", "localEventTime", reader)
                    // Clears bit 7 (0x80); with both optional keys present, mask becomes -1 and
                    // ~0x40 and ~0x80, which is 0xffffff3f.
                    mask = mask and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // The parameter list must match the constructor exactly, including primitive long for
        // dwellTime followed by the int mask and the marker type; otherwise the lookup throws
        // NoSuchMethodException.
        val localConstructorRef = this.constructorRef
                ?: Util.DEFAULT_CONSTRUCTOR_MARKER.let { defaultMarker ->
                    TriggerEvent.BeaconLostEvent::class.java.getDeclaredConstructor(UUID::class.java, String::class.java, Proximity::class.java,
                            java.lang.Long.TYPE, List::class.java, AppState::class.java, Instant::class.java, String::class.java,
                            Int::class.javaPrimitiveType, defaultMarker)
                            .also {
                                this.constructorRef = it
                            }
                }
        // Ten slots: eight properties, then the mask, then the marker.
        val args = arrayOfNulls<Any>(10)
        args[0] = beaconId ?: throw Util.missingProperty("beaconId", "beaconId", reader)
        args[1] = beaconName ?: throw Util.missingProperty("beaconName", "beaconName", reader)
        args[2] = proximity ?: throw Util.missingProperty("proximity", "proximity", reader)
        // Unboxed into the primitive long parameter when the constructor is invoked reflectively.
        args[3] = dwellTime ?: throw Util.missingProperty("dwellTime", "dwellTime", reader)
        args[4] = locations ?: throw Util.missingProperty("locations", "locations", reader)
        args[5] = applicationState ?: throw Util.missingProperty("applicationState", "applicationState", reader)
        // Null here is acceptable only because the matching mask bit is still set, which makes the
        // constructor use the default.
        args[6] = eventTime
        args[7] = localEventTime
        args[8] = mask
        // The marker parameter receives null.
        args[9] = null
        return localConstructorRef.newInstance(*args)
    }

    override fun toJson(writer: JsonWriter, value: TriggerEvent.BeaconLostEvent?) {
        // Throws rather than writing a JSON null; wrapping with nullSafe() is the way to serialise
        // nullable values.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("beaconId")
        uUIDAdapter.toJson(writer, value.beaconId)
        writer.name("beaconName")
        stringAdapter.toJson(writer, value.beaconName)
        writer.name("proximity")
        proximityAdapter.toJson(writer, value.proximity)
        // dwellTime is written as a JSON number through the long adapter, between proximity and
        // locations, matching the options order.
        writer.name("dwellTime")
        longAdapter.toJson(writer, value.dwellTime)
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
