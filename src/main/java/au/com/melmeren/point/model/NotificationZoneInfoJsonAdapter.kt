/*
 * Converts NotificationZoneInfo objects to and from JSON with Moshi, using UUID, String and
 * string-to-string map adapters fetched when the adapter is built. Reading collects the three
 * fields in any order and calls the data class constructor directly, since none of its parameters
 * has a default to track. Writing emits them as id, name and customData.
 */
package au.com.melmeren.point.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.UUID

/**
 * [JsonAdapter] for [NotificationZoneInfo].
 */
class NotificationZoneInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationZoneInfo>() {

    /**
     * Indices 0 to 2 here are the branch numbers in the when inside fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "customData")

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter<UUID>(UUID::class.java, 
            emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, 
            emptySet(), "name")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
            moshi.adapter<Map<String, String>>(Types.newParameterizedType(Map::class.java,
            String::class.java, String::class.java), emptySet(), "customData")

    override fun toString(): String {
        // The capacity 42 matches the 21 + 20 + 1 characters appended.
        return StringBuilder(42).append("GeneratedJsonAdapter(")
            .append("NotificationZoneInfo").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): NotificationZoneInfo {
        var id: UUID? = null
        var name: String? = null
        var customData: Map<String, String>? = null
        reader.beginObject()
            while (reader.hasNext()) {
                // Names not in options give -1 and are skipped with their values; a repeated name
                // overwrites the earlier value.
                when (reader.selectName(options)) {
                    -1 -> {
                        // Unknown name, skip it.
                        reader.skipName()
                        reader.skipValue()
                    }
                    // An explicit null throws at once and names the field; an absent field is
                    // caught only after endObject, by missingProperty.
                    0 -> id = uUIDAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)

                    1 -> name = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("name", "name", reader)

                    2 -> customData = mapOfStringStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("customData", "customData", reader)

                }
            }
        reader.endObject()
        // Every field is required; when several are missing, id is reported first, then name, then
        // customData, because the named arguments are evaluated top to bottom.
        return NotificationZoneInfo(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            customData = customData ?: throw Util.missingProperty("customData", "customData", 
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NotificationZoneInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        // Writes all three fields on every call; customData is written as a JSON object, which is
        // empty when the map is empty.
        writer.beginObject()
        writer.name("id")
        uUIDAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("customData")
        mapOfStringStringAdapter.toJson(writer, value.customData)
        writer.endObject()
    }
}
