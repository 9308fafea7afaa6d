/*
 * Holds one trigger-event notification as an EventNotification, with Moshi generating its JSON
 * adapter; deviceInfo and submissionTime fall back to a fresh DeviceInfo() and the current instant
 * whenever a caller or the adapter leaves them out.
 */
package au.com.melmeren.point.model

import au.com.melmeren.point.net.engine.AppInfo
import com.squareup.moshi.JsonClass
import java.util.UUID
import org.threeten.bp.Instant

@JsonClass(generateAdapter = true)
data class TriggerEventNotification(
        override val notificationType: NotificationType,
        override val appInfo: AppInfo,
        override val triggerEvents: List<TriggerEvent>,
        val installRef: UUID,
        val projectId: UUID,
        override val deviceInfo: DeviceInfo = DeviceInfo(),
        override val submissionTime: Instant = Instant.now(),
        val triggerChainId: UUID,
        val zoneInfo: NotificationZoneInfo,
        val retryCount: Int
) : EventNotification
