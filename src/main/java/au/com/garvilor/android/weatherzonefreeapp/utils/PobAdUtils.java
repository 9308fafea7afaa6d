package au.com.garvilor.android.weatherzonefreeapp.utils;

import android.content.Context;
import android.os.Bundle;

import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.pubmatic.sdk.openwrap.eventhandler.dfp.DFPBannerEventHandler;

import java.util.Map;

/**
 * Ad settings of the PubMatic banners: the profile and the targeting that each ad request carries
 * (the location, conditions, forecast and warnings of the local weather shown).
 */
public class PobAdUtils {
    public static int profileId = 0;

    public static DFPBannerEventHandler.DFPConfigListener getDFPConfigListener(final LocalWeather localWeather, Context context) {
        return (adView, requestBuilder) -> {
            Bundle targeting = new Bundle();
            for (Map.Entry<String, String> entry : localWeather.getAdTargeting(true, true, true, true).entrySet()) {
                targeting.putString(entry.getKey(), entry.getValue());
            }
            requestBuilder.addNetworkExtras(new AdMobExtras(targeting));
        };
    }
}
