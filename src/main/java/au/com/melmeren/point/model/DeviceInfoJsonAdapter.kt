/*
 * Reads and writes DeviceInfo as a JSON object with keys os, osVersion and deviceType. fromJson
 * clears one mask bit for each field it finds. It then calls DeviceInfo's defaults constructor,
 * found by reflection and cached, so that absent fields take their defaults. toJson writes all
 * three fields in a fixed order.
 */
package au.com.melmeren.point.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceInfo>() {
  /**
   * The order of these keys fixes the indices selectName returns: 0 for os, 1 for osVersion and 2
   * for deviceType.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("os", "osVersion",
      "deviceType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "os")

  /**
   * Caches the reflected constructor, and Volatile makes it visible across threads. A race only
   * repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<DeviceInfo>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("DeviceInfo").append(')')
  }

  override fun fromJson(reader: JsonReader): DeviceInfo {
    // All bits start set, so every parameter uses its default; bit 0 is os, bit 1 is osVersion and
    // bit 2 is deviceType.
    var _mask = -1

    var os: String? = null
    var osVersion: String? = null
    var deviceType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit JSON null throws here, unlike an absent key, which falls back to the
            // default.
            os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "os", reader)
            // For example, if the object holds only os, the mask ends as -2 (0xfffffffe), so
            // osVersion and deviceType still get defaults.
            _mask = _mask and 0xfffffffe.toInt()
        }
        1 -> {
            osVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("osVersion", "osVersion", reader)
            _mask = _mask and 0xfffffffd.toInt()
        }
        2 -> {
            deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType", "deviceType", reader)
            _mask = _mask and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<DeviceInfo> = this.constructorRef ?:
        DeviceInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The null locals of absent fields are ignored because their mask bits stay set. The trailing
    // null fills the marker parameter.
    return localConstructor.newInstance(os, osVersion, deviceType, _mask, null)
  }

  override fun toJson(writer: JsonWriter, value: DeviceInfo?) {
    if (value == null) {
      // Refuses null directly; wrapping the adapter with nullSafe writes JSON null instead.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("os")
    stringAdapter.toJson(writer, value.os)
    writer.name("osVersion")
    stringAdapter.toJson(writer, value.osVersion)
    writer.name("deviceType")
    stringAdapter.toJson(writer, value.deviceType)
    writer.endObject()
  }
}
