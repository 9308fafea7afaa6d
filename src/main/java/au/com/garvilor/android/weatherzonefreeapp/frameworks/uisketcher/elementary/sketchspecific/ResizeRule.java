package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific;

/**
 * How a sketch is sized inside its padded box: filling it, or keeping its inherent height.
 */
public class ResizeRule
{
   private final boolean _useInherentHeight;

   private ResizeRule(boolean useInherentHeight) { _useInherentHeight = useInherentHeight; }

   public static ResizeRule expandWidthAndHeightIntoParent() { return(new ResizeRule(false)); }

   public static ResizeRule expandWidthIntoParentAndUseInherentHeight() { return(new ResizeRule(true)); }

   /**
    * This is honoured only when the wrapped sketch reports an inherent height; otherwise the box
    * still fills.
    */
   public boolean usesInherentHeight() { return(_useInherentHeight); }
}
