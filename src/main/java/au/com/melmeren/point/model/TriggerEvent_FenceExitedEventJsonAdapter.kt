/*
 * Converts fence-exited trigger events to and from JSON objects with Moshi. Compared with the
 * entered event, it adds two distances and a dwell time. Per-type adapters are built once from the
 * given Moshi instance and shared where types repeat. fromJson collects each property from the
 * reader, rejects explicit nulls, requires seven properties and tracks the last two with a bit
 * mask. It then calls the cached default-argument constructor, which substitutes declared defaults
 * for whichever of those two were absent. toJson writes all nine properties back in the same order
 * as the option list.
 */
package au.com.melmeren.point.model

import au.com.melmeren.point.net.engine.AppState
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant
import java.lang.reflect.Constructor
import java.util.UUID
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * JSON adapter for [TriggerEvent.FenceExitedEvent]
 */
class TriggerEvent_FenceExitedEventJsonAdapter(moshi: Moshi) : JsonAdapter<TriggerEvent.FenceExitedEvent>() {

    /**
     * selectName returns positions in this list, which must match the numbered branches in
     * fromJson. For example, "dwellTime" at index 4 is handled by branch 4.
     */
    private val options = JsonReader.Options.of(
            "fenceId",
            "fenceName",
            "distance",
            "distanceRequired",
            "dwellTime",
            "locations",
            "applicationState",
            "eventTime",
            "localEventTime")

    private val uUIDAdapter = moshi.adapter<UUID>(UUID::class.java, emptySet(), "fenceId")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "fenceName")
    /**
     * Shared by distance and distanceRequired, just as stringAdapter serves both fenceName and
     * localEventTime.
     */
    private val doubleAdapter = moshi.adapter<Double>(Double::class.java, emptySet(), "distance")
    private val longAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "dwellTime")
    private val listOfRealLocationDetailsAdapter = moshi.adapter<List<RealLocationDetails>>(
            Types.newParameterizedType(List::class.java, RealLocationDetails::class.java),
            emptySet(), "locations")
    private val appStateAdapter = moshi.adapter<AppState>(AppState::class.java, emptySet(), "applicationState")
    private val instantAdapter = moshi.adapter<Instant>(Instant::class.java, emptySet(), "eventTime")

    /**
     * Filled lazily on the first parse and reused afterwards. It is volatile so a constructor
     * stored by one thread is visible to others, and a race only repeats the reflective lookup.
     */
    @Volatile
    private  var constructorRef :  Constructor<TriggerEvent.FenceExitedEvent>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "TriggerEvent.FenceExitedEvent" + ")"
    }

    override fun fromJson(reader: JsonReader): TriggerEvent.FenceExitedEvent {

        reader.beginObject()
        // All bits start set, meaning "use the default". Only the bits for eventTime and
        // localEventTime are cleared below, and only when those keys appear.
        var mask = -1

        var fenceId: UUID? = null
        var fenceName: String? = null
        var distance: Double? = null
        var distanceRequired: Double? = null
        var dwellTime: Long? = null
        var locations: List<RealLocationDetails>? = null
        var applicationState: AppState? = null
        var eventTime: Instant? = null
        var localEventTime: String? = null

        while (reader.hasNext()) {
            // Unmatched names yield -1, and both the name and its value are skipped. A repeated
            // known name overwrites the value read earlier.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    fenceId = uUIDAdapter.fromJson(reader)
                    if (fenceId == null) {
                        // Each branch throws on an explicit JSON null at once. A key that never
                        // appears is reported later, when the constructor arguments are assembled.
                        throw Util.unexpectedNull("fenceId", "fenceId", reader)
                    }
                }
                1 -> {
                    fenceName = stringAdapter.fromJson(reader)
                    if (fenceName == null) {
                        throw Util.unexpectedNull("fenceName", "fenceName", reader)
                    }
                }
                2 -> {
                    distance = doubleAdapter.fromJson(reader)
                    if (distance == null) {
                        throw Util.unexpectedNull("distance", "distance", reader)
                    }
                }
                3 -> {
                    distanceRequired = doubleAdapter.fromJson(reader)
                    if (distanceRequired == null) {
                        throw Util.unexpectedNull("distanceRequired", "distanceRequired", reader)
                    }
                }
                4 -> {
                    dwellTime = longAdapter.fromJson(reader)
                    if (dwellTime == null) {
                        throw Util.unexpectedNull("dwellTime", "dwellTime", reader)
                    }
                }
                5 -> {
                    locations = listOfRealLocationDetailsAdapter.fromJson(reader)
                    if (locations == null) {
                        throw Util.unexpectedNull("locations", "locations", reader)
                    }
                }
                6 -> {
                    applicationState = appStateAdapter.fromJson(reader)
                    if (applicationState == null) {
                        throw Util.unexpectedNull("applicationState", "applicationState", reader)
                    }
                }
                7 -> {
                    eventTime = instantAdapter.fromJson(reader)
                    if (eventTime == null) {
                        throw Util.unexpectedNull("eventTime", "eventTime", reader)
                    }
                    // eventTime sits at parameter position 7, so this clears bit 7 (0x80), and the
                    // constructor then keeps the parsed instant rather than its default.
                    mask = mask and 0xffffff7fL.toInt()
                }
                8 -> {
                    localEventTime = stringAdapter.fromJson(reader)
                    if (localEventTime == null) {
                        throw Util.unexpectedNull("localEventTime", "localEventTime", reader)
                    }
                    // localEventTime is at position 8, so this clears bit 8 (0x100). With both
                    // keys present, mask becomes 0xfffffe7f.
                    mask = mask and 0xfffffeffL.toInt()
                }
            }
        }

        reader.endObject()

        var cl = constructorRef
        if (cl == null) {
            // The three numeric parameters are primitive double, double and long, so the boxed
            // values read above are unboxed when newInstance is called. The trailing int and
            // DefaultConstructorMarker mark this as Kotlin's default-argument constructor.
            cl = TriggerEvent.FenceExitedEvent::class.java.getDeclaredConstructor(
                    UUID::class.java,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    List::class.java,
                    AppState::class.java,
                    Instant::class.java,
                    String::class.java,
                    Integer.TYPE,
                    DefaultConstructorMarker::class.java)
            this.constructorRef = cl
        }

        // The seven properties without defaults throw missingProperty if their keys never
        // appeared. The last two may be null, and a set mask bit tells the constructor to ignore
        // that null and use the default.
        return cl.newInstance(
                fenceId ?: throw  Util.missingProperty("fenceId", "fenceId", reader),
                fenceName ?: throw Util.missingProperty("fenceName", "fenceName", reader),
                distance ?: throw  Util.missingProperty("distance", "distance", reader),
                distanceRequired ?: throw  Util.missingProperty("distanceRequired", "distanceRequired", reader),
                dwellTime ?: throw  Util.missingProperty("dwellTime", "dwellTime", reader),
                locations ?: throw  Util.missingProperty("locations", "locations", reader),
                applicationState ?: throw Util.missingProperty("applicationState", "applicationState", reader),
                eventTime,
                localEventTime,
                mask,  /* DefaultConstructorMarker */null)
    }

    override fun toJson(writer: JsonWriter, value: TriggerEvent.FenceExitedEvent?) {
        // A null event is refused, and writing null requires the nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The optional properties are written too, so the output always has all nine names,
        // whether or not they were present when the event was read.
        writer.beginObject()
        writer.name("fenceId")
        uUIDAdapter.toJson(writer, value.fenceId)
        writer.name("fenceName")
        stringAdapter.toJson(writer, value.fenceName)
        writer.name("distance")
        doubleAdapter.toJson(writer, value.distance)
        writer.name("distanceRequired")
        doubleAdapter.toJson(writer, value.distanceRequired)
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
