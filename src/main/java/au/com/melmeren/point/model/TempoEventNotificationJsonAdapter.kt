/*
 * Converts TempoEventNotification to and from JSON objects using Moshi. Reading collects each
 * recognised field into a local variable and rejects explicit nulls. It then builds the object
 * through the Kotlin default-arguments constructor, passing a bitmask that says which defaulted
 * parameters to fill in. Writing emits all eight fields by name through the per-type adapters. The
 * constructor is looked up by reflection once and cached in a volatile field shared by every later
 * fromJson call.
 */
package au.com.melmeren.point.model

import au.com.melmeren.point.net.engine.AppInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.UUID
import kotlin.jvm.internal.DefaultConstructorMarker
import org.threeten.bp.Instant

class TempoEventNotificationJsonAdapter(moshi: Moshi) : JsonAdapter<TempoEventNotification>() {
    /**
     * The position of each name here is the index selectName returns, so cases 0 to 7 in fromJson
     * depend on this order; reordering or inserting a name here without renumbering those cases
     * would assign values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("notificationType",
            "appInfo", "triggerEvents", "installRef", "deviceInfo", "projectId",
            "submissionTime", "triggerChainId")

    private val notificationTypeAdapter: JsonAdapter<NotificationType> =
            moshi.adapter<NotificationType>(NotificationType::class.java, emptySet(),
            "notificationType")

    private val appInfoAdapter: JsonAdapter<AppInfo> = moshi.adapter<AppInfo>(AppInfo::class.java,
            emptySet(), "appInfo")

    private val listOfTriggerEventAdapter: JsonAdapter<List<TriggerEvent>> =
            moshi.adapter<List<TriggerEvent>>(Types.newParameterizedType(List::class.java,
            TriggerEvent::class.java), emptySet(), "triggerEvents")

    /**
     * This one adapter instance decodes and encodes all three UUID fields: installRef, projectId
     * and triggerChainId.
     */
    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter<UUID>(UUID::class.java, emptySet(),
            "installRef")

    private val deviceInfoAdapter: JsonAdapter<DeviceInfo> = moshi.adapter<DeviceInfo>(
            DeviceInfo::class.java, emptySet(), "deviceInfo")

    private val instantAdapter: JsonAdapter<Instant> = moshi.adapter<Instant>(Instant::class.java,
            emptySet(), "submissionTime")

    /**
     * Volatile so that a constructor cached by one thread is seen by others. If two threads race,
     * each just performs the same lookup and stores an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<TempoEventNotification>? = null

    override fun toString(): String = "GeneratedJsonAdapter(TempoEventNotification)"

    override fun fromJson(reader: JsonReader): TempoEventNotification {
        // Every bit starts set, meaning "use the default" for any parameter that has one. Only
        // submissionTime has a default, so bit 6 (its zero-based parameter index) is the only bit
        // that changes anything.
        var mask0 = -1

        var notificationType: NotificationType? = null
        var appInfo: AppInfo? = null
        var triggerEvents: List<TriggerEvent>? = null
        var installRef: UUID? = null
        var deviceInfo: DeviceInfo? = null
        var projectId: UUID? = null
        var submissionTime: Instant? = null
        var triggerChainId: UUID? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Each case rejects an explicit JSON null at once. A field that is absent
                    // altogether is caught later, in the newInstance arguments, with
                    // missingProperty. If a name repeats, the later value overwrites the earlier
                    // one.
                    notificationType = notificationTypeAdapter.fromJson(reader)
                    if (notificationType == null) {
                        throw Util.unexpectedNull("notificationType", "notificationType", reader)
                    }
                }
                1 -> {
                    appInfo = appInfoAdapter.fromJson(reader)
                    if (appInfo == null) {
                        throw Util.unexpectedNull("appInfo", "appInfo", reader)
                    }
                }
                2 -> {
                    triggerEvents = listOfTriggerEventAdapter.fromJson(reader)
                    if (triggerEvents == null) {
                        throw Util.unexpectedNull("triggerEvents", "triggerEvents", reader)
                    }
                }
                3 -> {
                    installRef = uUIDAdapter.fromJson(reader)
                    if (installRef == null) {
                        throw Util.unexpectedNull("installRef", "installRef", reader)
                    }
                }
                4 -> {
                    deviceInfo = deviceInfoAdapter.fromJson(reader)
                    if (deviceInfo == null) {
                        throw Util.unexpectedNull("deviceInfo", "deviceInfo", reader)
                    }
                }
                5 -> {
                    projectId = uUIDAdapter.fromJson(reader)
                    if (projectId == null) {
                        throw Util.unexpectedNull("projectId", "projectId", reader)
                    }
                }
                // Example: with mask0 at -1, ANDing with 0xffffffbf gives -65, which is every bit
                // set except bit 6. The constructor then uses the parsed submissionTime instead of
                // calling Instant.now().
                6 -> {
                    submissionTime = instantAdapter.fromJson(reader)
                    if (submissionTime == null) {
                        throw Util.unexpectedNull("submissionTime", "submissionTime", reader)
                    }

                    // Clear the default-value bit for submissionTime
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    triggerChainId = uUIDAdapter.fromJson(reader)
                    if (triggerChainId == null) {
                        throw Util.unexpectedNull("triggerChainId", "triggerChainId", reader)
                    }
                }
            }
        }
        reader.endObject()
        // The lookup asks for the compiler-generated constructor that takes the eight properties
        // plus an Int mask and a DefaultConstructorMarker. Only that constructor can apply Kotlin
        // default values when called by reflection.
        val localConstructor: Constructor<TempoEventNotification> = this.constructorRef
                ?: TempoEventNotification::class.java.getDeclaredConstructor(NotificationType::class.java, AppInfo::class.java, List::class.java, UUID::class.java, DeviceInfo::class.java, UUID::class.java, Instant::class.java, UUID::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java)
                        .also { this.constructorRef = it }

        // submissionTime is passed without a missing check. When it was absent it is null, but bit
        // 6 is still set, so the constructor replaces it with Instant.now(). The trailing null
        // fills the DefaultConstructorMarker slot.
        return localConstructor.newInstance(
                notificationType ?: throw Util.missingProperty("notificationType", "notificationType", reader),
                appInfo ?: throw Util.missingProperty("appInfo", "appInfo", reader),
                triggerEvents ?: throw Util.missingProperty("triggerEvents", "triggerEvents", reader),
                installRef ?: throw Util.missingProperty("installRef", "installRef", reader),
                deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo", reader),
                projectId ?: throw Util.missingProperty("projectId", "projectId", reader),
                submissionTime,
                triggerChainId ?: throw Util.missingProperty("triggerChainId", "triggerChainId", reader),
                mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: TempoEventNotification?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            // submissionTime is always written. Reading the output back therefore keeps the
            // original time instead of taking a fresh default.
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
            writer.name("triggerChainId")
            uUIDAdapter.toJson(writer, value.triggerChainId)
            writer.endObject()
        }
    }
}
