/*
 * Converts TempoStopEvent objects to and from JSON objects with five keys, handing each value to
 * an adapter taken from the given Moshi instance. Reading gathers the fields into locals and
 * records in a bit mask which defaulted fields appeared. It then builds the event through the
 * reflective default-arguments constructor, which is looked up once and cached. Writing always
 * emits all five keys in a fixed order.
 */
package au.com.melmeren.point.model

import au.com.melmeren.point.model.TriggerEvent.TempoStopEvent
import au.com.melmeren.point.model.TriggerEvent.TempoStopEvent.StopReason
import au.com.melmeren.point.net.engine.AppState
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant

class TriggerEvent_TempoStopEventJsonAdapter(moshi: Moshi) : JsonAdapter<TempoStopEvent>() {

  /**
   * The order of these names fixes the indexes that selectName returns and that the when branches
   * in fromJson match on.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("destinationId", "stopReason", "applicationState", "eventTime",
      "localEventTime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "destinationId")

  private val stopReasonAdapter: JsonAdapter<StopReason> =
      moshi.adapter<StopReason>(StopReason::class.java, emptySet(), "stopReason")

  private val appStateAdapter: JsonAdapter<AppState> =
      moshi.adapter<AppState>(AppState::class.java, emptySet(), "applicationState")

  private val instantAdapter: JsonAdapter<Instant> =
      moshi.adapter<Instant>(Instant::class.java, emptySet(), "eventTime")

  /**
   * Filled on the first fromJson call. Concurrent first calls may each look the constructor up;
   * they find the same constructor, and whichever stores last is kept.
   */
  @Volatile
  private var constructorRef: Constructor<TempoStopEvent>? = null

  /**
   * Capacity 49 is the exact length: a 21-character prefix, a 27-character class name and the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("TriggerEvent.TempoStopEvent").append(')')
    }

  override fun fromJson(reader: JsonReader): TempoStopEvent {
    var destinationId: String? = null
    var stopReason: StopReason? = null
    var applicationState: AppState? = null
    var eventTime: Instant? = null
    var localEventTime: String? = null
    // Each cleared bit tells the synthetic constructor that the parameter was supplied.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A JSON null for any known key throws at once. A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> destinationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("destinationId", "destinationId", reader)
        1 -> stopReason = stopReasonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopReason", "stopReason", reader)
        2 -> applicationState = appStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("applicationState", "applicationState", reader)
        3 -> {
          eventTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventTime", "eventTime", reader)
          // Clears bit 3, which matches eventTime's parameter index.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          localEventTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localEventTime", "localEventTime", reader)
          // Clears bit 4 for localEventTime; with both fields read, the mask ends as -1 & ~8 & ~16
          // = -25.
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
    // Includes the trailing Int mask and DefaultConstructorMarker parameters that Kotlin adds for
    // constructors with default arguments.
    val localConstructor: Constructor<TempoStopEvent> = this.constructorRef
        ?: TempoStopEvent::class.java.getDeclaredConstructor(String::class.java,
        StopReason::class.java, AppState::class.java, Instant::class.java, String::class.java,
        Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Fields without a mask bit are required, so a missing one raises missingProperty. A missing
    // eventTime or localEventTime goes in as null with its bit still set, so the constructor's
    // default applies; for example, the mask is -9 when only eventTime was read.
    return localConstructor.newInstance(
        destinationId ?: throw Util.missingProperty("destinationId", "destinationId", reader),
        stopReason ?: throw Util.missingProperty("stopReason", "stopReason", reader),
        applicationState ?: throw Util.missingProperty("applicationState", "applicationState", reader),
        eventTime,
        localEventTime,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: TempoStopEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("destinationId")
    stringAdapter.toJson(writer, value.destinationId)
    writer.name("stopReason")
    stopReasonAdapter.toJson(writer, value.stopReason)
    writer.name("applicationState")
    appStateAdapter.toJson(writer, value.applicationState)
    writer.name("eventTime")
    instantAdapter.toJson(writer, value.eventTime)
    writer.name("localEventTime")
    stringAdapter.toJson(writer, value.localEventTime)
    writer.endObject()
  }
}
