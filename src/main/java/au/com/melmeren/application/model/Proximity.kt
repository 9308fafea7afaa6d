/*
 * Lists proximity levels, each read and written by Moshi under its lowercase JSON name.
 */
package au.com.melmeren.application.model

import com.squareup.moshi.Json

enum class Proximity {
    @Json(name = "unknown") Unknown,
    @Json(name = "immediate") Immediate,
    @Json(name = "near") Near,
    @Json(name = "far") Far
}
