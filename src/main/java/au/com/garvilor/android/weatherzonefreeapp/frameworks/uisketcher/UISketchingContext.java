package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher;

import android.content.Context;

/**
 * What a sketch needs while it is turned into Android views.
 */
public class UISketchingContext
{
   /**
    * Every view a sketch creates uses this context, as do its resource and density lookups.
    */
   private final Context _androidContext;

   public UISketchingContext(Context androidContext) { _androidContext = androidContext; }

   public Context getAndroidContext() { return(_androidContext); }
}
