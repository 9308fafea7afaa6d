/*
 * Converts RealLocationDetails to and from a JSON object with four required keys and four optional
 * ones. Reading collects each key into a nullable local and records in an int bitmask which
 * optional keys appeared. It then calls the Kotlin default-arguments constructor, found by
 * reflection, which fills in declared defaults for the optional keys left absent. That constructor
 * is looked up on the first read and kept in a volatile field for later reads. Writing emits all
 * eight keys in a fixed order.
 */
package au.com.melmeren.point.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util

import org.threeten.bp.Instant

/** ktlint-disable */
@Suppress("DEPRECATION", "ArrayInDataClass", "EmptyRange", "LocalVariableName")
internal class RealLocationDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<RealLocationDetails>() {
  /**
   * Indices from selectName follow this order, so the when branches in fromJson depend on it:
   * longitude is 0, altitude 4, speed 7, and an unknown key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("longitude", "latitude",
      "horizontalAccuracy", "time", "altitude", "verticalAccuracy", "bearing", "speed")

  /**
   * This one adapter serves both longitude and latitude. Adapters for required numbers use the
   * primitive class, while the nullable ones below use javaObjectType so optional fields can read
   * JSON null.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "longitude")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "horizontalAccuracy")

  private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java, emptySet(),
      "time")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "altitude")

  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "verticalAccuracy")

  /**
   * Caches the reflective constructor lookup so it happens only until one read has stored it.
   */
  @Volatile
  private var constructorRef: Constructor<RealLocationDetails>? = null

  /**
   * The capacity 41 is the exact length: 21 for "GeneratedJsonAdapter(", 19 for the class name and
   * 1 for the parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("RealLocationDetails").append(')')
    }

  override fun fromJson(reader: JsonReader): RealLocationDetails {
    var longitude: Double? = null
    var latitude: Double? = null
    var horizontalAccuracy: Float? = null
    var time: Instant? = null
    var altitude: Double? = null
    var verticalAccuracy: Float? = null
    var bearing: Float? = null
    var speed: Float? = null
    // The mask starts as -1, with every bit set. Reading optional key n clears bit n: altitude, at
    // index 4, clears 0x10 via 0xffffffef, and speed, at index 7, clears 0x80. A bit still set
    // tells the synthetic constructor to use that parameter's declared default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
              "longitude", reader)
        }
        1 -> {
          latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
              "latitude", reader)
        }
        2 -> {
          horizontalAccuracy = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("horizontalAccuracy",
              "horizontalAccuracy", reader)
        }
        3 -> time = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
            reader)
        4 -> {
          // An explicit JSON null is accepted and still clears the bit. The constructor then
          // receives the null that was read rather than the default, which is also null here.
          altitude = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          verticalAccuracy = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          bearing = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          speed = nullableFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reading the field once into a local makes the null check and the call use the same
    // reference, even if another thread stores one in between.
    val localConstructor: Constructor<RealLocationDetails>? = this.constructorRef
    return if (localConstructor == null) {
      // The parameter list matches the constructor Kotlin generates for default arguments: the
      // eight properties in order, then the int mask and a marker, which is passed as null below.
      // Bits 0 to 3 of the mask stay set, but those parameters have no defaults, so only bits 4 to
      // 7 take effect.
      val constructorRef =
          RealLocationDetails::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, Float::class.javaPrimitiveType, Instant::class.java,
          Double::class.javaObjectType, Float::class.javaObjectType, Float::class.javaObjectType,
          Float::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructorRef
      // Required values are checked in argument order. For example, an object holding only
      // latitude and time fails on longitude before time is checked.
      constructorRef.newInstance(
          longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
          latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
          horizontalAccuracy ?: throw Util.missingProperty("horizontalAccuracy",
              "horizontalAccuracy", reader),
          time ?: throw Util.missingProperty("time", "time", reader),
          altitude,
          verticalAccuracy,
          bearing,
          speed,
          mask0,
          null
      )
    } else {
      // This call has the same arguments as the first branch. Any change to the parameter list
      // must be made in both calls and in the lookup signature.
      localConstructor.newInstance(
          longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
          latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
          horizontalAccuracy ?: throw Util.missingProperty("horizontalAccuracy",
              "horizontalAccuracy", reader),
          time ?: throw Util.missingProperty("time", "time", reader),
          altitude,
          verticalAccuracy,
          bearing,
          speed,
          mask0,
          null
      )
    }
  }

  /**
   * Null is rejected directly, and keys go out in constructor order. Null optional fields are
   * still passed to their nullable adapters; whether their keys appear in the output depends on
   * the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: RealLocationDetails?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("longitude")
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("horizontalAccuracy")
    floatAdapter.toJson(writer, value.horizontalAccuracy)
    writer.name("time")
    instantAdapter.toJson(writer, value.time)
    writer.name("altitude")
    nullableDoubleAdapter.toJson(writer, value.altitude)
    writer.name("verticalAccuracy")
    nullableFloatAdapter.toJson(writer, value.verticalAccuracy)
    writer.name("bearing")
    nullableFloatAdapter.toJson(writer, value.bearing)
    writer.name("speed")
    nullableFloatAdapter.toJson(writer, value.speed)
    writer.endObject()
  }
}
