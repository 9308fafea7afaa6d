/*
 * Declares what every notification carries: type, trigger events, app and device info, submission
 * time.
 */
package au.com.melmeren.point.model

import au.com.melmeren.point.net.engine.AppInfo
import org.threeten.bp.Instant

interface EventNotification {
    val notificationType : NotificationType
    val triggerEvents: List<TriggerEvent>
    val appInfo: AppInfo
    val deviceInfo: DeviceInfo
    val submissionTime : Instant
}
