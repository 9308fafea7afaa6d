/*
 * Saves and loads each map screen's layer choices as Gson JSON strings in one private preferences
 * file, one entry per screen key.
 */
package au.com.garvilor.gisservice.utils

import android.content.Context
import com.google.gson.Gson

/** Layer choices of the map screens, one entry per screen key (e.g. "LWP"). */
class MapPrefs {
    companion object {
        private const val PREFERENCES = "map_prefs"
        private val gson = Gson()

        fun getLayerOptions(context: Context, key: String): MapLayerOptions {
            val json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null)
            // A key with no stored JSON yields a new MapLayerOptions with its declared defaults.
            return json?.let { gson.fromJson(it, MapLayerOptions::class.java) } ?: MapLayerOptions()
        }

        fun setLayerOptions(context: Context, key: String, options: MapLayerOptions) {
            // Overwrites the whole entry for the key; apply writes in the background without
            // blocking the caller.
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(key, gson.toJson(options)).apply()
        }
    }
}
