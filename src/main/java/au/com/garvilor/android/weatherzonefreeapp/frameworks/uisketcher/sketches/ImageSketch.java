/*
 * Builds a new ImageView for one image and reports both inherent width and height. That lets a
 * padded box under the inherent-height rule wrap it to the drawable's height.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.sketches;

import android.view.View;
import android.widget.ImageView;

import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketch;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketchingContext;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.Image;

public class ImageSketch extends UISketch
{
   private final Image _image;
   /**
    * FIT_CENTER unless setScale is called; the change affects only views built afterwards.
    */
   private ImageView.ScaleType _scale = ImageView.ScaleType.FIT_CENTER;

   private ImageSketch(Image image) { _image = image; }

   public static ImageSketch newSketchDisplayingImage(Image image) { return(new ImageSketch(image)); }

   public void setScale(ImageView.ScaleType scale) { _scale = scale; }

   @Override
   public View _createBaseAndroidViewRepresentationOfSketchWithSketchingContext(UISketchingContext context)
   {
      ImageView imageView = new ImageView(context.getAndroidContext());
      imageView.setImageDrawable(_image.getAndroidDrawableWithContext(context.getAndroidContext()));
      imageView.setScaleType(_scale);
      // Lets the view resize its bounds to keep the drawable's aspect ratio, which is what gives
      // it a useful height when wrapped.
      imageView.setAdjustViewBounds(true);
      return(imageView);
   }

   @Override
   public boolean _hasInherentHeight() { return(true); }

   @Override
   public boolean _hasInherentWidth() { return(true); }
}
