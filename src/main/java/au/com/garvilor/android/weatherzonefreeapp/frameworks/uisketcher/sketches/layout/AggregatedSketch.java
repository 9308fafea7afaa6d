/*
 * Layers child sketches in one FrameLayout, each with its own layout params; later additions draw
 * on top of earlier ones. With no children, the result is an empty frame.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.sketches.layout;

import android.view.View;
import android.widget.FrameLayout;

import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketch;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketchingContext;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.RelativePosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Sketches stacked in the order they were added, each at its own position in the parent.
 */
public class AggregatedSketch extends UISketch
{
   /**
    * Parallel lists: _positions.get(i) places _sketches.get(i). Only the add method writes them,
    * and it appends to both, so they stay the same length.
    */
   private final List<UISketch> _sketches = new ArrayList<>();
   private final List<RelativePosition> _positions = new ArrayList<>();

   public static AggregatedSketch newAggregatedSketch() { return(new AggregatedSketch()); }

   public void addSketchWithRelativePositionInAggregatedSketch(UISketch sketch, RelativePosition position)
   {
      _sketches.add(sketch);
      _positions.add(position);
   }

   @Override
   public View _createBaseAndroidViewRepresentationOfSketchWithSketchingContext(UISketchingContext context)
   {
      FrameLayout layout = new FrameLayout(context.getAndroidContext());
      for (int i = 0; i < _sketches.size(); i++)
      {
         // Every child is built with the same sketching context, and its RelativePosition becomes
         // that child's FrameLayout params.
         layout.addView(_sketches.get(i)._createBaseAndroidViewRepresentationOfSketchWithSketchingContext(context),
               _positions.get(i).getAndroidLayoutParamsWithContext(context.getAndroidContext()));
      }
      return(layout);
   }
}
