/*
 * Immutable; other sketch values add these together and convert them to pixels only against a
 * context's density.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific;

import android.content.Context;

/**
 * A length in density-independent pixels.
 */
public class DiscreteMetric
{
   public static final DiscreteMetric ZERO = inDP(0);

   private final int _dp;

   private DiscreteMetric(int dp) { _dp = dp; }

   public static DiscreteMetric inDP(int dp) { return(new DiscreteMetric(dp)); }

   public DiscreteMetric addingTo(DiscreteMetric other) { return(inDP(_dp + other._dp)); }

   /**
    * Rounds dp × density to the nearest pixel; e.g. 5 dp at density 1.5 is 7.5, which rounds to 8
    * px.
    */
   public int getPixelsWithAndroidContext(Context context) { return(Math.round(_dp * context.getResources().getDisplayMetrics().density)); }
}
