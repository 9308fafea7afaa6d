/*
 * Mutable button description, filled through setters before drawing. Each build makes a new Button
 * from the values current at that time. It reports no inherent size, so a padded box always
 * stretches it.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.sketches;

import android.view.View;
import android.widget.Button;

import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketch;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketchingContext;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.Action;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.Colour;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.Font;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.Image;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.String;

public class ButtonSketch extends UISketch
{
   /**
    * The imported String is the sketch type, not java.lang.String; starting from its EMPTY_STRING
    * means build never dereferences null when no text was set.
    */
   private String _text = String.EMPTY_STRING;
   private Image _background;
   private Colour _textColour;
   private Font _textFont;
   private Action _onClick;

   public static ButtonSketch newButtonSketch() { return(new ButtonSketch()); }

   public void setTextString(String text) { _text = text; }
   public void setBackgroundAsImage(Image background) { _background = background; }
   public void setTextColour(Colour colour) { _textColour = colour; }
   public void setTextFont(Font font) { _textFont = font; }
   public void setOnClickButtonAction(Action action) { _onClick = action; }

   @Override
   public View _createBaseAndroidViewRepresentationOfSketchWithSketchingContext(UISketchingContext context)
   {
      Button button = new Button(context.getAndroidContext());
      button.setText(_text.getAndroidStringWithSketchingContext(context));
      // Background, text colour and font are each optional; any left unset keeps the Button's
      // theme default.
      if (_background != null) button.setBackground(_background.getAndroidDrawableWithContext(context.getAndroidContext()));
      if (_textColour != null) button.setTextColor(_textColour.getAndroidColour());
      if (_textFont != null) _textFont.applyToTextView(button);
      // The listener reads _onClick at click time, not build time. A later setOnClickButtonAction
      // therefore also changes buttons already built, and a null action makes clicks do nothing.
      button.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            if (_onClick != null) _onClick.doAction();
         }
      });
      return(button);
   }
}
