/*
 * Gathers identifying details of the running app into an immutable record that is serialized to
 * JSON. create reads the package name, version name and SDK levels from the Context, and takes
 * custom event metadata from the ServiceManager instance.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.os.Build
import com.squareup.moshi.JsonClass

/**
 * A read-only data structure to hold app information.
 */
@JsonClass(generateAdapter = true)
data class AppInfo(
    val customerApplicationId: String,
    val appBuildVersion: String,
    val customEventMetaData: Map<String, String>,
    val minSdkVersion: String?,
    val compileSdkVersion: String?,
    val targetSdkVersion: String,
    val sdkVersion: String = "15.4.1"
) {
    companion object {

        fun create(context: Context): AppInfo {
            // A missing version name becomes the text unknown, so appBuildVersion is never null.
            val appVersion =
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unknown"

            val serviceManager = ServiceManager.getInstance(context)
            // A null metadata map is replaced with an empty one, because customEventMetaData
            // cannot be null.
            val customEvents = serviceManager.getCustomEventMetaData() ?: emptyMap()

            val currentApplicationInfo =
                context.applicationInfo

            return AppInfo(
                customerApplicationId = context.packageName,
                targetSdkVersion = currentApplicationInfo.targetSdkVersion.toString(),
                customEventMetaData = customEvents,
                appBuildVersion = appVersion,
                minSdkVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // ApplicationInfo.minSdkVersion exists only from API 24 (N), so older devices
                    // report null.
                    currentApplicationInfo.minSdkVersion.toString()
                } else {
                    null
                },
                compileSdkVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // ApplicationInfo.compileSdkVersion exists only from API 31 (S); below that
                    // the field is null.
                    currentApplicationInfo.compileSdkVersion.toString()
                } else {
                    null
                }
            )
        }
    }
}
