/*
 * Immutable packed ARGB int, in the form Android colour setters take; getAndroidColour passes it
 * through unchanged.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific;

public class Colour
{
   public static final Colour WHITE = colourWithARGB(0xFFFFFFFF);
   public static final Colour BLACK = colourWithARGB(0xFF000000);

   private final int _argb;

   private Colour(int argb) { _argb = argb; }

   public static Colour colourWithARGB(int argb) { return(new Colour(argb)); }

   public int getAndroidColour() { return(_argb); }
}
