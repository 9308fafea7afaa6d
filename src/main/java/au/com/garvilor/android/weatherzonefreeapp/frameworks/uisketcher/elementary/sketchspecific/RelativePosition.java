/*
 * Immutable placement of a child in an AggregatedSketch's frame, built by chaining from
 * positionExpandingToFitParent. byPadding and byCompressingToSize each return a new instance.
 * getAndroidLayoutParamsWithContext turns the padding into margins and the compression into a
 * fixed width or height pinned to one edge by gravity.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Where a sketch sits in an aggregated sketch: the whole parent, less padding, optionally
 * compressed to a strip of a given size against one edge.
 */
public class RelativePosition
{
   public enum Direction { UP, DOWN, LEFT, RIGHT }

   private final EdgePadding _padding;
   /**
    * Null until byCompressingToSize is called; while null, the child fills the parent on both
    * axes.
    */
   private final Direction _compressDirection;
   private final DiscreteMetric _compressedSize;

   private RelativePosition(EdgePadding padding, Direction compressDirection, DiscreteMetric compressedSize) { _padding = padding; _compressDirection = compressDirection; _compressedSize = compressedSize; }

   public static RelativePosition positionExpandingToFitParent() { return(new RelativePosition(EdgePadding.NO_PADDING, null, null)); }

   /**
    * Keeps the padding but replaces any earlier compression, so only the last call counts.
    */
   public RelativePosition byCompressingToSize(Direction direction, DiscreteMetric size) { return(new RelativePosition(_padding, direction, size)); }

   /**
    * Adds edge by edge to the padding already held, so calls accumulate; e.g. 4 dp left then 6 dp
    * left gives 10 dp left. Compression carries over unchanged.
    */
   public RelativePosition byPadding(EdgePadding padding)
   {
      return(new RelativePosition(EdgePadding.edgePaddingWithDistanceFromLeftTopRightBottom(_padding.left().addingTo(padding.left()), _padding.top().addingTo(padding.top()),
            _padding.right().addingTo(padding.right()), _padding.bottom().addingTo(padding.bottom())), _compressDirection, _compressedSize));
   }

   public FrameLayout.LayoutParams getAndroidLayoutParamsWithContext(Context context)
   {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      params.setMargins(_padding.left().getPixelsWithAndroidContext(context), _padding.top().getPixelsWithAndroidContext(context),
            _padding.right().getPixelsWithAndroidContext(context), _padding.bottom().getPixelsWithAndroidContext(context));
      // Compression shrinks only one axis: UP/DOWN fixes the height, LEFT/RIGHT the width, and the
      // other axis stays MATCH_PARENT. The margins still apply, so the strip sits inside the
      // padding.
      if (_compressDirection != null)
      {
         int size = _compressedSize.getPixelsWithAndroidContext(context);
         switch (_compressDirection)
         {
            case UP: params.height = size; params.gravity = Gravity.TOP; break;
            case DOWN: params.height = size; params.gravity = Gravity.BOTTOM; break;
            case LEFT: params.width = size; params.gravity = Gravity.LEFT; break;
            case RIGHT: params.width = size; params.gravity = Gravity.RIGHT; break;
         }
      }
      return(params);
   }
}
