/*
 * Converts LifecycleNotification objects to and from JSON with Moshi. Each property goes through
 * an adapter that is fetched once from the Moshi instance when this adapter is built. Reading
 * walks the object's names against a fixed option table and holds each value in a local. A bit
 * mask records which defaultable properties were seen, and the class's defaults constructor is
 * then called through reflection and cached after the first lookup. Writing emits the eight
 * properties in the option table's order.
 */
package au.com.melmeren.point.model

import au.com.melmeren.point.net.engine.AppInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.threeten.bp.Instant
import java.lang.reflect.Constructor
import java.util.UUID

/**
 * [JsonAdapter] for [LifecycleNotification].
 */
class LifecycleNotificationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LifecycleNotification>() {

    /**
     * The position of each name is the index that selectName returns in fromJson, so reordering
     * these strings means renumbering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "notificationType",
        "appInfo",
        "triggerEvents",
        "installRef",
        "deviceInfo",
        "projectId",
        "submissionTime",
        "retryCount"
    )

    private val notificationTypeAdapter: JsonAdapter<NotificationType> =
        moshi.adapter<NotificationType>(NotificationType::class.java, emptySet()
                , "notificationType")

    private val appInfoAdapter: JsonAdapter<AppInfo> = moshi.adapter<AppInfo>(AppInfo::class.java, 
            emptySet(), "appInfo")

    private val listOfTriggerEventAdapter: JsonAdapter<List<TriggerEvent>> =
        moshi.adapter<List<TriggerEvent>>(Types.newParameterizedType(List::class.java,
            TriggerEvent::class.java), emptySet(), "triggerEvents")

    /**
     * Used for both installRef and projectId, since both are UUIDs.
     */
    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter<UUID>(UUID::class.java, 
            emptySet(), "installRef")

    private val deviceInfoAdapter: JsonAdapter<DeviceInfo> = moshi.adapter<DeviceInfo>(
        DeviceInfo::class.java, emptySet(), "deviceInfo")

    private val instantAdapter: JsonAdapter<Instant> = moshi.adapter<Instant>(Instant::class.java, 
            emptySet(), "submissionTime")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet()
            , "retryCount")

    /**
     * Holds the reflective constructor found on the first fromJson call and reused after that; it
     * is volatile so other threads see the stored value, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LifecycleNotification>? = null

    override fun toString(): String {
        // The capacity 43 equals the length of the three appended pieces: 21 + 21 + 1 characters.
        return StringBuilder(43).append("GeneratedJsonAdapter(").append("LifecycleNotification")
            .append(')').toString()
    }

    override fun fromJson(reader: JsonReader): LifecycleNotification {
        // Starts with every bit set, so every defaultable parameter takes its default; a bit is
        // cleared only when its property is read from the JSON.
        var mask = -1
        var notificationType: NotificationType? = null
        var appInfo: AppInfo? = null
        var triggerEvents: List<TriggerEvent>? = null
        var installRef: UUID? = null
        var deviceInfo: DeviceInfo? = null
        var projectId: UUID? = null
        var submissionTime: Instant? = null
        var retryCount: Int? = null
        reader.beginObject()
            while (reader.hasNext()) {
                // Unknown names give -1 and are skipped together with their values, so extra input
                // fields are ignored; a repeated name overwrites the earlier value.
                when (reader.selectName(options)) {
                    -1 -> {
                        // Unknown name, skip it.
                        reader.skipName()
                        reader.skipValue()
                    }
                    0 -> {
                        // A property present with an explicit null fails here with unexpectedNull,
                        // while an absent property is reported later by missingProperty or left to
                        // its default.
                        notificationType = notificationTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("notificationType", "notificationType",
                                    reader)
                        // Clears bit 0, the first constructor parameter, so the value read is
                        // used: -1 and 0xfffffffe gives -2.
                        mask = mask and 0xfffffffe.toInt()
                    }
                    1 -> {
                        appInfo = appInfoAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("appInfo", "appInfo", reader)
                    }
                    2 -> {
                        triggerEvents = listOfTriggerEventAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("triggerEvents", "triggerEvents",
                                        reader)

                    }
                    3 -> {
                        installRef = uUIDAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("installRef", "installRef",
                                        reader)
                    }
                    4 -> {
                        deviceInfo = deviceInfoAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("deviceInfo", "deviceInfo",
                                        reader)
                    }
                    5 -> {
                        projectId = uUIDAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("projectId", "projectId", reader)
                    }
                    6 -> {
                        submissionTime = instantAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("submissionTime", "submissionTime",
                                        reader)
                        // Clears bit 6, the seventh parameter; if submissionTime is absent, the
                        // bit stays set and the constructor replaces the passed null with its
                        // default.
                        mask = mask and 0xffffffbf.toInt()
                    }
                    7 -> {
                        retryCount = intAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("retryCount", "retryCount", reader)
                    }
                }
            }
        reader.endObject()
        // The signature is the eight properties plus a ninth UUID, then the int default mask and
        // the DefaultConstructorMarker that Kotlin uses for constructors with default arguments.
        val localConstructor: Constructor<LifecycleNotification> = this.constructorRef
                ?: LifecycleNotification::class.java.getDeclaredConstructor(NotificationType::class
                        .java, AppInfo::class.java, List::class.java, UUID::class
                        .java, DeviceInfo::class.java, UUID::class.java, Instant
                        ::class.java, Int::class.javaPrimitiveType, UUID::class.java, Int::class
                        .javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        // notificationType and submissionTime may be null here because their mask bits choose
        // between the passed value and the default; the ninth parameter always gets null with its
        // bit still set, and the trailing null fills the marker slot.
        return localConstructor.newInstance(
            notificationType,
            appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
            triggerEvents ?: throw Util.missingProperty("triggerEvents", "triggerEvents", reader),
            installRef ?: throw Util.missingProperty("installRef", "installRef", reader),
            deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo", reader),
            projectId ?: throw Util.missingProperty("projectId", "projectId", reader),
            submissionTime,
            retryCount ?: throw Util.missingProperty("retryCount", "retryCount", reader),
            null,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: LifecycleNotification?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        // Writes all eight properties in option order; the ninth constructor parameter has no
        // entry, so it is never written.
        writer.beginObject()
        writer.name("notificationType")
        notificationTypeAdapter.toJson(writer, value.notificationType)
        writer.name("appInfo")
        appInfoAdapter.toJson(writer, value.appInfo)
        writer.name("triggerEvents")
        listOfTriggerEventAdapter.toJson(writer, value.triggerEvents)
        writer.name("installRef")
        uUIDAdapter.toJson(writer, value.installRef)
        writer.name("deviceInfo")
        deviceInfoAdapter.toJson(writer, value.deviceInfo)
        writer.name("projectId")
        uUIDAdapter.toJson(writer, value.projectId)
        writer.name("submissionTime")
        instantAdapter.toJson(writer, value.submissionTime)
        writer.name("retryCount")
        intAdapter.toJson(writer, value.retryCount)
        writer.endObject()
    }
}
