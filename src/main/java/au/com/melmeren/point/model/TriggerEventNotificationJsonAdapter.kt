/*
 * Converts TriggerEventNotification to and from JSON for Moshi. Reading walks the object key by
 * key and hands each known key to a per-type delegate adapter, taken from the Moshi instance when
 * this adapter is built. It also tracks in a bit mask which defaulted fields were present. After
 * the object ends, required fields are checked, and the Kotlin default-arguments constructor
 * builds the instance, so absent deviceInfo and submissionTime get their declared defaults; that
 * constructor is looked up by reflection once and cached. Writing emits all ten fields in a fixed
 * order.
 */
package au.com.melmeren.point.model

import au.com.melmeren.point.net.engine.AppInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.UUID
import org.threeten.bp.Instant

class TriggerEventNotificationJsonAdapter(moshi: Moshi) : JsonAdapter<TriggerEventNotification>() {
    /**
     * Key order here fixes the indices selectName returns, from notificationType at 0 to
     * retryCount at 9, so the when branches in fromJson and the mask bit positions both depend on
     * it; reordering means updating all three.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("notificationType",
            "appInfo",
            "triggerEvents",
            "installRef",
            "projectId",
            "deviceInfo",
            "submissionTime",
            "triggerChainId",
            "zoneInfo",
            "retryCount")

    private val notificationTypeAdapter: JsonAdapter<NotificationType> = moshi.adapter(NotificationType::class.java,
            emptySet(), "notificationType")

    private val appInfoAdapter: JsonAdapter<AppInfo> = moshi.adapter(AppInfo::class.java, emptySet(),
            "appInfo")

    private val listOfTriggerEventAdapter: JsonAdapter<List<TriggerEvent>> = moshi.adapter(Types.newParameterizedType(List::class.java, TriggerEvent::class.java),
            emptySet(), "triggerEvents")

    /**
     * Shared by installRef, projectId and triggerChainId, since all three are UUIDs.
     */
    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "installRef")

    private val deviceInfoAdapter: JsonAdapter<DeviceInfo> = moshi.adapter(DeviceInfo::class.java,emptySet(), "deviceInfo")

    private val instantAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java,emptySet(), "submissionTime")

    private val notificationZoneInfoAdapter: JsonAdapter<NotificationZoneInfo> = moshi.adapter(NotificationZoneInfo::class.java,emptySet(), "zoneInfo")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,emptySet(), "retryCount")

    @Volatile
    private var constructorRef: Constructor<TriggerEventNotification>? = null

    override fun toString(): String {
        return buildString(46) {
            append("GeneratedJsonAdapter(").append("TriggerEventNotification")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): TriggerEventNotification {
        reader.beginObject()
        var notificationType: NotificationType? = null
        var appInfo: AppInfo? = null
        var triggerEvents: List<TriggerEvent>? = null
        var installRef: UUID? = null
        var projectId: UUID? = null
        var deviceInfo: DeviceInfo? = null
        var submissionTime: Instant? = null
        var triggerChainId: UUID? = null
        var zoneInfo: NotificationZoneInfo? = null
        var retryCount: Int? = null
        // A cleared bit tells the synthetic constructor that the defaulted parameter was read from JSON
        var mask0 = -1
        // Keys may come in any order; a repeated key overwrites the earlier value, and a present
        // key with JSON null fails at once via unexpectedNull rather than counting as absent.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed together with their values so the reader stays
                    // aligned for the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    notificationType = notificationTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notificationType", "notificationType", reader)
                }
                1 -> {
                    appInfo = appInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appInfo", "appInfo", reader)
                }
                2 -> {
                    triggerEvents = listOfTriggerEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull("triggerEvents", "triggerEvents", reader)
                }
                3 -> {
                    installRef = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("installRef", "installRef", reader)
                }
                4 -> {
                    projectId = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("projectId", "projectId", reader)
                }
                5 -> {
                    deviceInfo = deviceInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceInfo", "deviceInfo", reader)
                    // -33 has every bit set except the one worth 32, so this clears bit 5, the
                    // deviceInfo position; for example, -1 and -33 gives -33, and the constructor
                    // then uses the parsed value.
                    mask0 = mask0 and -33
                }
                6 -> {
                    submissionTime = instantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("submissionTime", "submissionTime", reader)
                    // -65 clears bit 6 for submissionTime; if both optional fields appear, the
                    // mask ends as -97.
                    mask0 = mask0 and -65
                }
                7 -> {
                    triggerChainId = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("triggerChainId", "triggerChainId", reader)
                }
                8 -> {
                    zoneInfo = notificationZoneInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zoneInfo", "zoneInfo", reader)
                }
                9 -> {
                    retryCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("retryCount", "retryCount", reader)
                }
            }
        }
        // Required-field checks wait until the whole object has been consumed, so a missing key is
        // reported only after the closing brace is read.
        reader.endObject()
        // The signature must match the synthetic constructor Kotlin emits for defaulted
        // parameters: the ten declared parameter types, then an Int mask, then
        // DefaultConstructorMarker.
        val localConstructor: Constructor<TriggerEventNotification> = constructorRef ?:
            TriggerEventNotification::class.java.getDeclaredConstructor(
                NotificationType::class.java, AppInfo::class.java, List::class.java, UUID::class.java, UUID::class.java,
                DeviceInfo::class.java, Instant::class.java, UUID::class.java, NotificationZoneInfo::class.java,
                Int::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // deviceInfo and submissionTime may still be null here; their mask bits are then still
        // set, so the constructor substitutes DeviceInfo() and Instant.now(). The trailing null
        // fills the marker slot.
        return localConstructor.newInstance(notificationType ?: throw Util.missingProperty("notificationType", "notificationType", reader),
            appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
            triggerEvents ?: throw Util.missingProperty("triggerEvents", "triggerEvents", reader),
            installRef ?: throw Util.missingProperty("installRef", "installRef", reader), projectId
                ?: throw Util.missingProperty("projectId", "projectId", reader),
            deviceInfo, submissionTime,
            triggerChainId ?: throw Util.missingProperty("triggerChainId", "triggerChainId", reader),
            zoneInfo ?: throw Util.missingProperty("zoneInfo", "zoneInfo", reader),
            retryCount ?: throw Util.missingProperty("retryCount", "retryCount", reader), mask0, null)
    }

    /**
     * Accepts non-null values only; wrapping with nullSafe() writes JSON null for a null value
     * instead of reaching this throw.
     */
    override fun toJson(writer: JsonWriter, value: TriggerEventNotification?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("notificationType")
        notificationTypeAdapter.toJson(writer, value.notificationType)
        writer.name("appInfo")
        appInfoAdapter.toJson(writer, value.appInfo)
        writer.name("triggerEvents")
        listOfTriggerEventAdapter.toJson(writer, value.triggerEvents)
        writer.name("installRef")
        uUIDAdapter.toJson(writer, value.installRef)
        writer.name("projectId")
        uUIDAdapter.toJson(writer, value.projectId)
        // Defaulted fields are always written, so a decoded copy keeps the original submissionTime
        // instead of getting a new Instant.now().
        writer.name("deviceInfo")
        deviceInfoAdapter.toJson(writer, value.deviceInfo)
        writer.name("submissionTime")
        instantAdapter.toJson(writer, value.submissionTime)
        writer.name("triggerChainId")
        uUIDAdapter.toJson(writer, value.triggerChainId)
        writer.name("zoneInfo")
        notificationZoneInfoAdapter.toJson(writer, value.zoneInfo)
        writer.name("retryCount")
        intAdapter.toJson(writer, value.retryCount)
        writer.endObject()
    }
}
