/*
 * Serializes TempoUpdateEvent to a JSON object and parses it back, using the same shape as the
 * stop-event adapter with a list of location details instead of a stop reason. fromJson walks the
 * object key by key and fills nullable locals. It clears mask bits for the two optional
 * timestamps, then calls the cached default-arguments constructor, which throws if a required
 * field never appeared. toJson writes every property unconditionally, in declaration order.
 */
package au.com.melmeren.point.model

import au.com.melmeren.point.model.TriggerEvent.TempoUpdateEvent
import au.com.melmeren.point.net.engine.AppState
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant

class TriggerEvent_TempoUpdateEventJsonAdapter(moshi: Moshi) : JsonAdapter<TempoUpdateEvent>() {

  /**
   * Index positions here must line up with the branches of the when in fromJson; reordering the
   * names would misroute values.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("destinationId", "locations", "applicationState", "eventTime",
      "localEventTime")

  /**
   * Also reused for localEventTime, since both are strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "destinationId")

  /**
   * Built from a parameterized List<RealLocationDetails> type so that each element is decoded by
   * the RealLocationDetails adapter.
   */
  private val listOfRealLocationDetailsAdapter: JsonAdapter<List<RealLocationDetails>> =
      moshi.adapter<List<RealLocationDetails>>(Types.newParameterizedType(List::class.java,
      RealLocationDetails::class.java), emptySet(), "locations")

  private val appStateAdapter: JsonAdapter<AppState> =
      moshi.adapter<AppState>(AppState::class.java, emptySet(), "applicationState")

  private val instantAdapter: JsonAdapter<Instant> =
      moshi.adapter<Instant>(Instant::class.java, emptySet(), "eventTime")

  /**
   * Cached lazily by fromJson. A race on first use only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TempoUpdateEvent>? = null

  /**
   * 51 equals 21 prefix characters plus the 29-character class name plus ')'.
   */
  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("TriggerEvent.TempoUpdateEvent").append(')')
    }

  override fun fromJson(reader: JsonReader): TempoUpdateEvent {
    var destinationId: String? = null
    var locations: List<RealLocationDetails>? = null
    var applicationState: AppState? = null
    var eventTime: Instant? = null
    var localEventTime: String? = null
    // Each cleared bit tells the synthetic constructor that the parameter was supplied.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> destinationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("destinationId", "destinationId", reader)
        // An empty JSON array yields an empty list and passes the null check; only a literal null
        // throws.
        1 -> locations = listOfRealLocationDetailsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locations", "locations", reader)
        2 -> applicationState = appStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("applicationState", "applicationState", reader)
        3 -> {
          eventTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventTime", "eventTime", reader)
          // Bit 3 corresponds to eventTime; clearing it stops the constructor from substituting
          // its default.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          localEventTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localEventTime", "localEventTime", reader)
          // Bit 4 corresponds to localEventTime. If neither timestamp is read, the mask stays -1;
          // if only localEventTime is read, it becomes -17.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The raw List class is used because generic type arguments are erased in the constructor
    // signature; the last two types are the default mask and marker parameters.
    val localConstructor: Constructor<TempoUpdateEvent> = this.constructorRef
        ?: TempoUpdateEvent::class.java.getDeclaredConstructor(String::class.java,
        List::class.java, AppState::class.java, Instant::class.java, String::class.java,
        Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The final null fills the marker slot. Required values are checked here, after the whole
    // object has been consumed, so a missing key is reported only once reading has finished.
    return localConstructor.newInstance(
        destinationId ?: throw Util.missingProperty("destinationId", "destinationId", reader),
        locations ?: throw Util.missingProperty("locations", "locations", reader),
        applicationState ?: throw Util.missingProperty("applicationState", "applicationState", reader),
        eventTime,
        localEventTime,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: TempoUpdateEvent?) {
    // Wrapping with nullSafe() makes Moshi write a JSON null instead of reaching this check.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("destinationId")
    stringAdapter.toJson(writer, value.destinationId)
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
