/*
 * Immutable pair of vertical and horizontal alignment, turned into one Android gravity for placing
 * a child in a frame.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific;

import android.view.Gravity;

public class AlignmentPosition
{
   public enum VerticalAlignment { TOP, CENTER, BOTTOM }
   public enum HorizontalAlignment { LEFT, CENTER, RIGHT }

   private final VerticalAlignment _vertical;
   private final HorizontalAlignment _horizontal;

   private AlignmentPosition(VerticalAlignment vertical, HorizontalAlignment horizontal) { _vertical = vertical; _horizontal = horizontal; }

   public static AlignmentPosition withVerticalAndHorizontalAlignment(VerticalAlignment vertical, HorizontalAlignment horizontal) { return(new AlignmentPosition(vertical, horizontal)); }

   /**
    * Each axis gets exactly one Gravity flag, and the two are joined with OR. Any value other than
    * TOP/BOTTOM or LEFT/RIGHT, null included, falls to centre. Example: BOTTOM and LEFT give
    * Gravity.BOTTOM | Gravity.LEFT.
    */
   public int getAndroidGravity()
   {
      int vertical = _vertical == VerticalAlignment.TOP ? Gravity.TOP : _vertical == VerticalAlignment.BOTTOM ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
      int horizontal = _horizontal == HorizontalAlignment.LEFT ? Gravity.LEFT : _horizontal == HorizontalAlignment.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
      return(vertical | horizontal);
   }
}
