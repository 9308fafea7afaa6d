package au.com.garvilor.weatherzonewebservice.model;

import android.content.Context;

/** Finds the large drawable (wx_NAME_l) for a web-service icon name such as "cloudy". */
class WeatherIcons {
    static Integer largeIcon(Context context, String icon, boolean night) {
        if (icon == null) return null;
        // "Mostly Sunny" becomes wx_mostly_sunny; resource names allow no spaces, hyphens or
        // capitals.
        String name = "wx_" + icon.toLowerCase().replace(' ', '_').replace('-', '_');
        int id = night ? context.getResources().getIdentifier(name + "_night_l", "drawable", context.getPackageName()) : 0;
        // getIdentifier gives 0 for a missing drawable, so a night request falls back to the day
        // icon.
        if (id == 0) id = context.getResources().getIdentifier(name + "_l", "drawable", context.getPackageName());
        return id == 0 ? null : id;
    }
}
