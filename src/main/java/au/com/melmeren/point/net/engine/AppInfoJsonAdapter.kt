/*
 * Converts AppInfo to and from JSON with Moshi, one key per constructor parameter. Reading matches
 * each key against a fixed list of names and passes its value to a string, nullable-string or
 * string-map adapter. It then builds the object through the constructor that takes a default mask,
 * so an absent sdkVersion keeps its Kotlin default. Writing emits all seven keys in declaration
 * order. The reflective constructor is looked up once and kept in a volatile field for later
 * calls.
 */
package au.com.melmeren.point.net.engine

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AppInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppInfo>() {
    /**
     * Filled on the first fromJson call. Volatile makes the cached reference visible to other
     * threads. If two threads race, each just looks up the same constructor again.
     */
    @Volatile
    private var constructorRef: Constructor<AppInfo>? = null

    /**
     * The order of these keys sets the indices that selectName returns, and the when branches in
     * fromJson depend on them. Reordering one without the other sends values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("customerApplicationId", "appBuildVersion",
            "customEventMetaData", "minSdkVersion", "compileSdkVersion", "targetSdkVersion", "sdkVersion")

    private val nullableStringAdapter: JsonAdapter<String?>

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "customerApplicationId")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>?> = moshi.adapter(Types.newParameterizedType(MutableMap::class.java,
            String::class.java, String::class.java), emptySet(), "customEventMetaData")

    init {
        nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "minSdkVersion")
    }

    override fun toString(): String = buildString(29) {
                append("GeneratedJsonAdapter(").append("AppInfo").append(')') }

    override fun fromJson(reader: JsonReader): AppInfo {
        // Each set bit marks a parameter whose default value is used by the synthetic constructor
        var mask0 = -1
        var customerApplicationId: String? = null
        var appBuildVersion: String? = null
        var customEventMetaData: Map<String, String>? = null
        var minSdkVersion: String? = null
        var compileSdkVersion: String? = null
        var targetSdkVersion: String? = null
        var sdkVersion: String? = null
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys (index -1) are skipped together with their values, so extra
                    // JSON fields are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
                // A required field that arrives as an explicit JSON null fails at once. A required
                // field that is absent is caught later by missingProperty.
                0 -> customerApplicationId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("customerApplicationId", "customerApplicationId",
                            reader)
                1 -> appBuildVersion = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("appBuildVersion", "appBuildVersion",
                            reader)
                2 -> customEventMetaData = mapOfStringStringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("customEventMetaData", "customEventMetaData", reader)
                // minSdkVersion and compileSdkVersion accept null and may also be absent; in both
                // cases they stay null.
                3 -> minSdkVersion = nullableStringAdapter.fromJson(reader)
                4 -> compileSdkVersion = nullableStringAdapter.fromJson(reader)
                5 -> targetSdkVersion = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("targetSdkVersion", "targetSdkVersion", reader)
                6 -> {
                    sdkVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkVersion",
                            "sdkVersion", reader)
                    // Clears the mask bit for the seventh parameter, so the constructor uses the
                    // parsed sdkVersion. If the key never appears, the bit stays set and the
                    // default applies.
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // This constructor takes the seven fields plus the Int mask and a marker argument, which
        // is passed as null below.
        val localConstructor: Constructor<AppInfo> = this.constructorRef
            ?: AppInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Map::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // Example: JSON with every key except sdkVersion leaves mask0 at -1. The null sdkVersion
        // passed here is then ignored, and the default version string is used.
        return localConstructor.newInstance(
            customerApplicationId ?: throw Util.missingProperty("customerApplicationId",
                    "customerApplicationId", reader),
            appBuildVersion ?: throw Util.missingProperty("appBuildVersion",
                    "appBuildVersion", reader),
            customEventMetaData ?: throw Util.missingProperty("customEventMetaData", "customEventMetaData", reader),
            minSdkVersion,
            compileSdkVersion,
            targetSdkVersion ?: throw Util.missingProperty("targetSdkVersion", "targetSdkVersion",
                reader),
            sdkVersion,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: AppInfo?) {
        // Null values are rejected; callers that need null output must wrap the adapter with
        // nullSafe.
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("customerApplicationId")
        stringAdapter.toJson(writer, value.customerApplicationId)
        writer.name("appBuildVersion")
        stringAdapter.toJson(writer, value.appBuildVersion)
        writer.name("customEventMetaData")
        mapOfStringStringAdapter.toJson(writer, value.customEventMetaData)
        writer.name("minSdkVersion")
        nullableStringAdapter.toJson(writer, value.minSdkVersion)
        writer.name("compileSdkVersion")
        nullableStringAdapter.toJson(writer, value.compileSdkVersion)
        writer.name("targetSdkVersion")
        stringAdapter.toJson(writer, value.targetSdkVersion)
        writer.name("sdkVersion")
        stringAdapter.toJson(writer, value.sdkVersion)
        writer.endObject()
    }
}
