/*
 * Reads and writes a PendingEvent.PendingBeaconEvent as a JSON object with four keys, each handed
 * to a nested adapter that Moshi supplies when this adapter is built. fromJson gathers each key's
 * value into a nullable local while scanning the object. After the scan it builds the event,
 * failing if any key was absent. toJson writes the four keys back in a fixed order.
 */
package au.com.melmeren.point.model

import au.com.melmeren.model.geo.ISpatialObject

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.util.UUID

import com.squareup.moshi.internal.Util

/** ktlint-disable */
@Suppress("DEPRECATION", "ArrayInDataClass", "EmptyRange", "LocalVariableName")
class PendingEvent_PendingBeaconEventJsonAdapter(moshi: Moshi) : JsonAdapter<PendingEvent.PendingBeaconEvent>() {
  /**
   * selectName returns the index of the matched key in this list, so this order must stay in step
   * with the when branches in fromJson: zoneInfo is 0 and beaconDetected is 3. Any other key gives
   * -1.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("zoneInfo", "triggerChainId", "spatialObject", "beaconDetected")

  /**
   * Each nested adapter is fetched once, when this adapter is built, and reused for every read and
   * write. If the given Moshi cannot adapt one of these types, construction fails here rather than
   * at first use.
   */
  private val notificationZoneInfoAdapter: JsonAdapter<NotificationZoneInfo> =
      moshi.adapter(NotificationZoneInfo::class.java, emptySet(), "zoneInfo")

  private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(),
      "triggerChainId")

  private val iSpatialObjectAdapter: JsonAdapter<ISpatialObject> =
      moshi.adapter(ISpatialObject::class.java, emptySet(), "spatialObject")

  private val beaconDetectedEventAdapter: JsonAdapter<TriggerEvent.BeaconDetectedEvent> =
      moshi.adapter(TriggerEvent.BeaconDetectedEvent::class.java, emptySet(), "beaconDetected")

  /**
   * The capacity 53 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(",
   * 31 for the class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("PendingEvent.PendingBeaconEvent").append(')')
    }

  /**
   * Locals stay null until their key is seen. If a key appears twice, the later value overwrites
   * the earlier one.
   */
  override fun fromJson(reader: JsonReader): PendingEvent.PendingBeaconEvent {
    var zoneInfo: NotificationZoneInfo? = null
    var triggerChainId: UUID? = null
    var spatialObject: ISpatialObject? = null
    var beaconDetected: TriggerEvent.BeaconDetectedEvent? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A key present with a JSON null value fails at once as an unexpected null. This is
          // separate from the missing-key check after the loop.
          zoneInfo =
              notificationZoneInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zoneInfo",
                  "zoneInfo", reader)
        }
        1 -> {
          triggerChainId =
              uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("triggerChainId",
                  "triggerChainId", reader)
        }
        2 -> {
          spatialObject =
              iSpatialObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull("spatialObject",
                  "spatialObject", reader)
        }
        3 -> {
          beaconDetected =
              beaconDetectedEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull("beaconDetected",
                  "beaconDetected", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any key never seen leaves its local null, and the first such one in argument order raises
    // missingProperty. No property has a default, so all four keys are required.
    return PendingEvent.PendingBeaconEvent(
        zoneInfo = zoneInfo ?: throw Util.missingProperty("zoneInfo", "zoneInfo", reader),
        triggerChainId = triggerChainId ?: throw Util.missingProperty("triggerChainId",
            "triggerChainId", reader),
        spatialObject = spatialObject ?: throw Util.missingProperty("spatialObject", "spatialObject",
            reader),
        beaconDetected = beaconDetected ?: throw Util.missingProperty("beaconDetected",
            "beaconDetected", reader)
    )
  }

  /**
   * Only non-null values are accepted. Wrapping with nullSafe makes the adapter emit JSON null
   * instead. Keys are written in the same order whatever order they were read in.
   */
  override fun toJson(writer: JsonWriter, value: PendingEvent.PendingBeaconEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("zoneInfo")
    notificationZoneInfoAdapter.toJson(writer, value.zoneInfo)
    writer.name("triggerChainId")
    uUIDAdapter.toJson(writer, value.triggerChainId)
    writer.name("spatialObject")
    iSpatialObjectAdapter.toJson(writer, value.spatialObject)
    writer.name("beaconDetected")
    beaconDetectedEventAdapter.toJson(writer, value.beaconDetected)
    writer.endObject()
  }
}
