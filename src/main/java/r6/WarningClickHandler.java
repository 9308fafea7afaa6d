package r6;

import android.graphics.Bitmap;

/**
 * Told when the image of a warning row is tapped.
 */
public interface WarningClickHandler {
    void onImageClicked(Bitmap image);
}
