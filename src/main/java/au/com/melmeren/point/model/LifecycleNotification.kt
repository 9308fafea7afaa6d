/*
 * Holds a lifecycle notification with install and project identifiers and a retry count; its type,
 * submission time and ID default when it is constructed.
 */
package au.com.melmeren.point.model

import au.com.melmeren.point.net.engine.AppInfo
import com.squareup.moshi.JsonClass
import org.threeten.bp.Instant
import java.util.UUID

@JsonClass(generateAdapter = true)
data class LifecycleNotification(
        override val notificationType : NotificationType = NotificationType.LIFECYCLE,
        override val appInfo: AppInfo,
        override val triggerEvents: List<TriggerEvent>,
        val installRef: UUID,
        override val deviceInfo: DeviceInfo,
        val projectId: UUID,
        override val submissionTime : Instant = Instant.now(),
        val retryCount : Int,
        @Transient
        val notificationId : UUID = UUID.randomUUID()
) : EventNotification
