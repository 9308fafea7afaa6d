package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher;

import android.view.View;

/**
 * A description of a piece of UI that can be drawn as an Android view. A sketch with an inherent
 * width or height keeps its own size where a layout allows it; otherwise it fills the space given.
 */
public abstract class UISketch
{
   /**
    * The subclasses shown build a new view on every call, so one sketch can be drawn more than
    * once.
    */
   public abstract View _createBaseAndroidViewRepresentationOfSketchWithSketchingContext(UISketchingContext context);

   public boolean _hasInherentHeight() { return(false); }

   public boolean _hasInherentWidth() { return(false); }
}
