/*
 * Pairs a font resource id with a dp size; applyToTextView sets both on an existing text view.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class Font
{
   private final int _fontResourceID;
   private final DiscreteMetric _size;

   private Font(int fontResourceID, DiscreteMetric size) { _fontResourceID = fontResourceID; _size = size; }

   public static Font fontWithAndroidFontResourceIDAndSize(int fontResourceID, DiscreteMetric size) { return(new Font(fontResourceID, size)); }

   /**
    * A font that cannot be loaded leaves the view's own typeface.
    */
   public void applyToTextView(TextView textView)
   {
      // The dp size is converted to pixels here and set with COMPLEX_UNIT_PX, so the view does not
      // scale it again as sp; e.g. 16 dp at density 2 becomes 32 px.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _size.getPixelsWithAndroidContext(textView.getContext()));
      try
      {
         textView.setTypeface(ResourcesCompat.getFont(textView.getContext(), _fontResourceID));
      }
      catch (Resources.NotFoundException e)
      {
      }
   }
}
