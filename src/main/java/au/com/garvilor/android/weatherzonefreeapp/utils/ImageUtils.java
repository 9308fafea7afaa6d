package au.com.garvilor.android.weatherzonefreeapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /** Decoding options for the large map and radar images: full colour with alpha, unscaled. */
    public static BitmapFactory.Options getOptimisedOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        return options;
    }
}
