/*
 * Converts fence-entered trigger events to and from JSON objects with Moshi, passing each property
 * to an adapter built once from the given Moshi instance. Reading matches names against a fixed
 * option list, rejects explicit nulls and builds the event through Kotlin's default-argument
 * constructor, which is looked up by reflection on first use and then cached. A bit mask records
 * whether eventTime and localEventTime appeared, so the constructor fills in defaults for any that
 * are absent. Writing emits all six properties in a fixed order.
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
 * JSON adapter for [TriggerEvent.FenceEnteredEvent]
 */
class TriggerEvent_FenceEnteredEventJsonAdapter(moshi: Moshi) : JsonAdapter<TriggerEvent.FenceEnteredEvent>() {

    /**
     * The order of these names sets the indices that selectName returns and that the when branches
     * in fromJson match, so reordering them without renumbering the branches stores values in the
     * wrong properties.
     */
    private val options = JsonReader.Options.of(
            "fenceId",
            "fenceName",
            "locations",
            "applicationState",
            "eventTime",
            "localEventTime")

    private val uUIDAdapter = moshi.adapter<UUID>(UUID::class.java, emptySet(), "fenceId")
    /**
     * One string adapter serves both fenceName and localEventTime.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "fenceName")
    private val listOfRealLocationDetailsAdapter = moshi.adapter<List<RealLocationDetails>>(
            Types.newParameterizedType(List::class.java, RealLocationDetails::class.java),
            emptySet(), "locations")
    private val appStateAdapter = moshi.adapter<AppState>(AppState::class.java, emptySet(), "applicationState")
    private val instantAdapter = moshi.adapter<Instant>(Instant::class.java, emptySet(), "eventTime")

    /**
     * Holds the reflective constructor after the first fromJson call, and is volatile so other
     * threads see it. Two threads that race past the null check each look it up and store an
     * equivalent constructor.
     */
    @Volatile
    private  var constructorRef :  Constructor<TriggerEvent.FenceEnteredEvent>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "TriggerEvent.FenceEnteredEvent" + ")"
    }

    override fun fromJson(reader: JsonReader): TriggerEvent.FenceEnteredEvent {

        reader.beginObject()
        // The value -1 sets every bit. In the default-argument constructor, a set bit at a
        // parameter's position tells it to use that parameter's declared default and ignore the
        // argument passed in.
        var mask = -1

        var fenceId: UUID? = null
        var fenceName: String? = null
        var locations: List<RealLocationDetails>? = null
        var applicationState: AppState? = null
        var eventTime: Instant? = null
        var localEventTime: String? = null

        while (reader.hasNext()) {
            // Names not in options give -1 and are skipped with their values, so unknown fields
            // don't fail parsing. If a name repeats, its later value replaces the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    fenceId = uUIDAdapter.fromJson(reader)
                    if (fenceId == null) {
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
                    locations = listOfRealLocationDetailsAdapter.fromJson(reader)
                    if (locations == null) {
                        throw Util.unexpectedNull("locations", "locations", reader)
                    }
                }
                3 -> {
                    applicationState = appStateAdapter.fromJson(reader)
                    if (applicationState == null) {
                        throw Util.unexpectedNull("applicationState", "applicationState", reader)
                    }
                }
                4 -> {
                    eventTime = instantAdapter.fromJson(reader)
                    if (eventTime == null) {
                        throw Util.unexpectedNull("eventTime", "eventTime", reader)
                    }
                    // eventTime is parameter 4, so clearing bit 4 (0x10) makes the constructor use
                    // the parsed value. For example, -1 and 0xffffffef leaves 0xffffffef.
                    mask = mask and 0xffffffefL.toInt()
                }
                5 -> {
                    localEventTime = stringAdapter.fromJson(reader)
                    if (localEventTime == null) {
                        throw Util.unexpectedNull("localEventTime", "localEventTime", reader)
                    }
                    // localEventTime is parameter 5, so clearing bit 5 (0x20) marks it as
                    // supplied. If both optional fields are read, mask ends as 0xffffffcf.
                    mask = mask and 0xffffffdfL.toInt()
                }
            }
        }
        reader.endObject()

        var cl = constructorRef
        if (cl == null) {
            // This is the synthetic constructor for default arguments: the six properties, then
            // the int mask, then a DefaultConstructorMarker that is passed as null.
            cl = TriggerEvent.FenceEnteredEvent::class.java.getDeclaredConstructor(
                    UUID::class.java,
                    String::class.java,
                    List::class.java,
                    AppState::class.java,
                    Instant::class.java,
                    String::class.java,
                    Integer.TYPE,
                    DefaultConstructorMarker::class.java)
            this.constructorRef = cl
        }

        // An absent key for any of the first four properties throws missingProperty here. An
        // explicit null was already rejected inside the loop. eventTime and localEventTime may
        // still be null, and their set mask bits make the constructor use defaults instead.
        return cl.newInstance(
                fenceId ?: throw Util.missingProperty("fenceId", "fenceId", reader),
                fenceName ?: throw Util.missingProperty("fenceName", "fenceName", reader),
                locations ?: throw Util.missingProperty("locations", "locations", reader),
                applicationState ?: throw Util.missingProperty("applicationState", "applicationState", reader),
                eventTime,
                localEventTime,
                mask,
                null)
    }

    override fun toJson(writer: JsonWriter, value: TriggerEvent.FenceEnteredEvent?) {
        if (value == null) {
            // Null can only be written through the nullSafe wrapper.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fenceId")
        uUIDAdapter.toJson(writer, value.fenceId)
        writer.name("fenceName")
        stringAdapter.toJson(writer, value.fenceName)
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
