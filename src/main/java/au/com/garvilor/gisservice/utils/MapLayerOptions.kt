package au.com.garvilor.gisservice.utils

/** The layers a map screen shows; stored per screen by MapPrefs. */
data class MapLayerOptions(
    var showRadar: Boolean = true,
    var showLightning: Boolean = false
)
