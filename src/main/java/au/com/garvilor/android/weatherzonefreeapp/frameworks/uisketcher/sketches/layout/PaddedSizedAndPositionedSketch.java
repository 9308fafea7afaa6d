/*
 * Wraps one child sketch in a FrameLayout box that has padding and an optional background. The
 * child's width always fills the box. Its height is wrapped only when the resize rule asks for
 * inherent height and the child reports one; otherwise the child fills the box. The box then
 * reports the same condition as its own inherent height, so nested boxes follow the same rule.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.sketches.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketch;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketchingContext;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.AlignmentPosition;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.EdgePadding;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.Image;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.ResizeRule;

/**
 * One sketch inside a padded box, sized by a resize rule and aligned in the box.
 */
public class PaddedSizedAndPositionedSketch extends UISketch
{
   private final EdgePadding _padding;
   private final ResizeRule _resizeRule;
   private final AlignmentPosition _alignment;
   private final UISketch _sketch;
   /**
    * Optional and settable after creation; it is read only when the view is built.
    */
   private Image _background;

   private PaddedSizedAndPositionedSketch(EdgePadding padding, ResizeRule resizeRule, AlignmentPosition alignment, UISketch sketch) { _padding = padding; _resizeRule = resizeRule; _alignment = alignment; _sketch = sketch; }

   public static PaddedSizedAndPositionedSketch newSketchByAddingEdgePaddingAndResizeRuleAndAlignmentPositionToSketch(EdgePadding padding, ResizeRule resizeRule, AlignmentPosition alignment, UISketch sketch)
   {
      return(new PaddedSizedAndPositionedSketch(padding, resizeRule, alignment, sketch));
   }

   public void setBackgroundAsImage(Image background) { _background = background; }

   @Override
   public View _createBaseAndroidViewRepresentationOfSketchWithSketchingContext(UISketchingContext context)
   {
      Context androidContext = context.getAndroidContext();
      FrameLayout box = new FrameLayout(androidContext);
      // Padding is set on the box rather than as margins on the child, so the background also
      // covers the padded edge.
      box.setPadding(_padding.left().getPixelsWithAndroidContext(androidContext), _padding.top().getPixelsWithAndroidContext(androidContext),
            _padding.right().getPixelsWithAndroidContext(androidContext), _padding.bottom().getPixelsWithAndroidContext(androidContext));
      if (_background != null) box.setBackground(_background.getAndroidDrawableWithContext(androidContext));
      // Both conditions must hold. A TextSketch under expandWidthIntoParentAndUseInherentHeight
      // wraps, but an AggregatedSketch under the same rule fills the box, since it reports no
      // inherent height.
      int height = _resizeRule.usesInherentHeight() && _sketch._hasInherentHeight() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
      // Because the width is MATCH_PARENT, horizontal gravity has no visible effect. Vertical
      // gravity matters only when the height wraps.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, _alignment.getAndroidGravity());
      box.addView(_sketch._createBaseAndroidViewRepresentationOfSketchWithSketchingContext(context), params);
      return(box);
   }

   /**
    * Mirrors the height choice above, so an enclosing padded sketch can wrap this one in turn.
    */
   @Override
   public boolean _hasInherentHeight() { return(_resizeRule.usesInherentHeight() && _sketch._hasInherentHeight()); }
}
