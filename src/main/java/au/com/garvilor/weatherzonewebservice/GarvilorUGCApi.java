/*
 * Declares a homepage UGCImage lookup by id that reports back through UGCImageCallback, either
 * with the image or with an error message string.
 */
package au.com.garvilor.weatherzonewebservice;

import au.com.garvilor.weatherzonewebservice.model.ugc.UGCImage;

public interface GarvilorUGCApi {
    void getHomepageImage(UGCImageCallback callback, boolean useFreshData, String id);

    interface UGCImageCallback {
        void onUGCImageReceived(UGCImage ugcImage);
        void onUGCImageError(String ugcImageError);
    }
}
