/*
 * Wraps an Android context in a new sketching context and has the sketch build its whole view
 * tree.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher;

import android.content.Context;
import android.view.View;

public class UISketcher
{
   public static View drawTangibleAndroidViewFromSketchWithAndroidContext(UISketch sketch, Context context)
   {
      return(sketch._createBaseAndroidViewRepresentationOfSketchWithSketchingContext(new UISketchingContext(context)));
   }
}
