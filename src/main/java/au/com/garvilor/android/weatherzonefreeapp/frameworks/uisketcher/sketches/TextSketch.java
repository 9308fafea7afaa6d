/*
 * Text view description: font, colour and alignment are fixed at creation, while the text can
 * later be swapped for HTML. Each build makes a new TextView. It reports inherent height but not
 * width, so padded boxes can wrap it vertically but always stretch it across.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.sketches;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketch;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketchingContext;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.Colour;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.Font;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.String;

public class TextSketch extends UISketch
{
   /**
    * Each constant carries the Gravity flags given to the text inside its view; only these four
    * placements exist.
    */
   public enum TextAlignment
   {
      TOP_LEFT(Gravity.TOP | Gravity.LEFT), TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL), CENTER_LEFT(Gravity.CENTER_VERTICAL | Gravity.LEFT), CENTER_CENTER(Gravity.CENTER);

      private final int _gravity;

      TextAlignment(int gravity) { _gravity = gravity; }
   }

   private final Font _font;
   private final Colour _colour;
   private final TextAlignment _alignment;
   /**
    * Not final because setTextStringAsHTML replaces it.
    */
   private String _text;
   private boolean _textIsHTML;

   private TextSketch(Font font, Colour colour, TextAlignment alignment, String text) { _font = font; _colour = colour; _alignment = alignment; _text = text; }

   public static TextSketch textWithFontColourAlignmentString(Font font, Colour colour, TextAlignment alignment, String text) { return(new TextSketch(font, colour, alignment, text)); }

   /**
    * Switches the sketch to HTML permanently; no setter returns it to plain text.
    */
   public void setTextStringAsHTML(String text) { _text = text; _textIsHTML = true; }

   @Override
   public View _createBaseAndroidViewRepresentationOfSketchWithSketchingContext(UISketchingContext context)
   {
      TextView textView = new TextView(context.getAndroidContext());
      // Written as java.lang.String because the bare name refers to the imported sketch String.
      java.lang.String text = _text.getAndroidStringWithSketchingContext(context);
      // HTML text is parsed into styled text; plain text is shown as given.
      textView.setText(_textIsHTML ? Html.fromHtml(text) : text);
      textView.setTextColor(_colour.getAndroidColour());
      textView.setGravity(_alignment._gravity);
      _font.applyToTextView(textView);
      return(textView);
   }

   @Override
   public boolean _hasInherentHeight() { return(true); }
}
