/*
 * Wraps text whose value is worked out only when it is rendered: each instance holds a provider
 * that turns an Android Context into the actual text. The static factories build providers from a
 * literal, a string resource ID or a caller-supplied provider. Appending composes two providers
 * into a new instance, so neither operand changes and resolution stays deferred.
 * getAndroidStringWithSketchingContext is the single point where a provider actually runs.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific;

import android.content.Context;

import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketchingContext;

/**
 * This class represents text labels for rendering, often simple strings but potentially defined via string resource ID or arbitrary concatenations
 * of strings and string resource IDs
 */
public class String
{
   /**
    * Called every time the text is requested; nothing is cached, so a resource lookup runs again
    * on each resolution.
    */
   public static interface AndroidStringProvider { public java.lang.String provideAndroidStringWithContext(Context context); };
   private final AndroidStringProvider _androidStringProvider;
   /**
    * Private, so every instance comes from one of the static factories.
    */
   private String(AndroidStringProvider androidStringProvider) { _androidStringProvider = androidStringProvider; }
   public static String stringWithAndroidStringProvider(AndroidStringProvider androidStringProvider) { return(new String(androidStringProvider)); }
   /**
    * The resource is looked up through whichever Context is passed at resolution time, not at
    * construction.
    */
   public static String stringWithAndroidStringResourceID(final int stringResourceID) { return(new String(new AndroidStringProvider() { public java.lang.String provideAndroidStringWithContext(Context context) { return(context.getResources().getString(stringResourceID)); } })); }
   public static String stringWithLiteralString(final java.lang.String literalString) { return(new String(new AndroidStringProvider() { public java.lang.String provideAndroidStringWithContext(Context context) { return(literalString); } })); }
   /**
    * Shared instance that resolves to an empty text for any context.
    */
   public static final String EMPTY_STRING = stringWithLiteralString("");
   public java.lang.String getAndroidStringWithSketchingContext(UISketchingContext uiSketchingContext) { return(_androidStringProvider.provideAndroidStringWithContext(uiSketchingContext.getAndroidContext())); }
   public String stringByAppendingString(final String stringToAppend)
   {
      return(stringWithAndroidStringProvider(new AndroidStringProvider()
                                             {
                                                public java.lang.String provideAndroidStringWithContext(Context context)
                                                {
                                                   // Both sides resolve with the same context at call
                                                   // time, receiver first; e.g. a literal "Max "
                                                   // appended with a resource gives "Max " followed by
                                                   // the resolved resource text, and each further
                                                   // append nests one more provider.
                                                   return(_androidStringProvider.provideAndroidStringWithContext(context) + stringToAppend._androidStringProvider.provideAndroidStringWithContext(context));
                                                } 
                                             }));
   }
}
