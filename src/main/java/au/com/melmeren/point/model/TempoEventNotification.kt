package au.com.melmeren.point.model

import au.com.melmeren.point.net.engine.AppInfo
import com.squareup.moshi.JsonClass
import java.util.UUID
import org.threeten.bp.Instant

/**
 * Event notification carrying Tempo trigger events.
 *
 * @property notificationType The type of notification being sent
 * @property appInfo The application info that sent the notification
 * @property triggerEvents The list of trigger events being sent
 * @property installRef The UUID for the install
 * @property deviceInfo The metadata for the device that sent the notification
 * @property projectId The ID of the project that we are sending the trigger event for
 * @property submissionTime The time the notifications was sent
 */
@JsonClass(
    generateAdapter = true
)
/**
 * submissionTime is the only property with a default, so it is the only one a JSON document may
 * omit. When it is absent, the default constructor stamps Instant.now() at decode time, not the
 * original send time.
 */
data class TempoEventNotification(
    override val notificationType: NotificationType,
    override val appInfo: AppInfo,
    override val triggerEvents: List<TriggerEvent>,
    val installRef: UUID,
    override val deviceInfo: DeviceInfo,
    val projectId: UUID,
    override val submissionTime: Instant = Instant.now(),
    val triggerChainId: UUID
) : EventNotification
