/*
 * Drawable resource id kept for sketches. The drawable is resolved only when a view is built,
 * against that view's context, so theme and density come from there.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class Image
{
   private final int _drawableResourceID;

   private Image(int drawableResourceID) { _drawableResourceID = drawableResourceID; }

   public static Image imageWithAndroidDrawableResourceID(int drawableResourceID) { return(new Image(drawableResourceID)); }

   public Drawable getAndroidDrawableWithContext(Context context) { return(ContextCompat.getDrawable(context, _drawableResourceID)); }
}
