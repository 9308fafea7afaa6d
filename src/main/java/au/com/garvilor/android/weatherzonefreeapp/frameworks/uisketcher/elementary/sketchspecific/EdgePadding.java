/*
 * Immutable four-edge set of dp distances. PaddedSizedAndPositionedSketch uses it as view padding,
 * and RelativePosition uses it as layout margins.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific;

public class EdgePadding
{
   /**
    * Zero on every edge; positionExpandingToFitParent starts from this, and byPadding adds to it.
    */
   public static final EdgePadding NO_PADDING = edgePaddingWithDistanceFromEdges(DiscreteMetric.ZERO);

   private final DiscreteMetric _left, _top, _right, _bottom;

   private EdgePadding(DiscreteMetric left, DiscreteMetric top, DiscreteMetric right, DiscreteMetric bottom) { _left = left; _top = top; _right = right; _bottom = bottom; }

   /**
    * All four edges share one DiscreteMetric instance, which has no setters.
    */
   public static EdgePadding edgePaddingWithDistanceFromEdges(DiscreteMetric distance) { return(new EdgePadding(distance, distance, distance, distance)); }

   public static EdgePadding edgePaddingWithDistanceFromLeftTopRightBottom(DiscreteMetric left, DiscreteMetric top, DiscreteMetric right, DiscreteMetric bottom) { return(new EdgePadding(left, top, right, bottom)); }

   public DiscreteMetric left() { return(_left); }
   public DiscreteMetric top() { return(_top); }
   public DiscreteMetric right() { return(_right); }
   public DiscreteMetric bottom() { return(_bottom); }
}
