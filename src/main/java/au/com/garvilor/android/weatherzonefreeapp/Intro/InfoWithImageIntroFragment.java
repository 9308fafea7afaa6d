/*
 * Builds one onboarding page as a tree of sketches when the fragment is constructed, and turns
 * that stored tree into a real view whenever one is requested. The page stacks a stretched
 * background, a header with logo, title and subtitle, a device image, and a bottom area with HTML
 * description text above a next button. One flag chooses between two layouts: it sets the bottom
 * area's height, whether the image is centre-cropped, and whether the bottom area gets a darkened
 * gradient behind it. Pressing next reaches the listener held by IntroFragment. The static
 * factories pick the text, image and flag for each page.
 */
package au.com.garvilor.android.weatherzonefreeapp.Intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketch;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketcher;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.UISketchingContext;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.Action;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.AlignmentPosition;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.Colour;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.DiscreteMetric;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.EdgePadding;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.Font;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.Image;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.RelativePosition;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.ResizeRule;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary.sketchspecific.String;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.sketches.ButtonSketch;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.sketches.ImageSketch;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.sketches.TextSketch;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.sketches.layout.AggregatedSketch;
import au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.sketches.layout.PaddedSizedAndPositionedSketch;

public class InfoWithImageIntroFragment extends IntroFragment
{
    // Images:
    private static final Image CROPPED_DEVICE_IMAGE = Image.imageWithAndroidDrawableResourceID(R.drawable.onboarding_slice_cropped_device);
    private static final Image FULL_DEVICE_IMAGE = Image.imageWithAndroidDrawableResourceID(R.drawable.onboarding_slice_full_device);

    // Metrics:
    private static final EdgePadding CONTENT_PADDING = EdgePadding.edgePaddingWithDistanceFromEdges(DiscreteMetric.inDP(40));
    /**
     * Reserved height between the top padding and the image, so the image starts 40 + 150 = 190 dp
     * from the top.
     */
    private static final DiscreteMetric SPACE_FOR_HEADER_ABOVE_IMAGE = DiscreteMetric.inDP(150);
    /**
     * Shared by the button's own height and the description's bottom padding, so the text stops
     * where the button starts.
     */
    private static final DiscreteMetric NEXT_BUTTON_HEIGHT = DiscreteMetric.inDP(50);

    // Text sizes and fonts:
    private static final Font DESCRIPTION_FONT = Font.fontWithAndroidFontResourceIDAndSize(R.font.proximanova_regular, DiscreteMetric.inDP(16));
    private static final Font NEXT_BUTTON_FONT = Font.fontWithAndroidFontResourceIDAndSize(R.font.proximanova_bold, DiscreteMetric.inDP(15));

    // Actual content:
    private final UISketch _content;

    /**
     * Gives the same page as welcomeToTheUpdatedApp. A fragment that Android re-creates through
     * this constructor shows that content, because the factory arguments are kept only in _content
     * and are not saved anywhere.
     */
    public InfoWithImageIntroFragment()
    {
        this(String.stringWithAndroidStringResourceID(R.string.intro_title_welcome_to_the_updated_app),
                String.stringWithLiteralString(""),
                CROPPED_DEVICE_IMAGE,
                String.stringWithAndroidStringResourceID(R.string.intro_description_welcome_to_the_updated_app),
                true);
    }

    /**
     * String and Image here are the sketch framework's types, not java.lang.String. The subtitle
     * may be an empty string, as in the cropped pages.
     */
    private InfoWithImageIntroFragment(String title, String subtitle, Image image, String description, boolean shouldCropImageToBackground)
    {
        super();

        AggregatedSketch content = AggregatedSketch.newAggregatedSketch();

        // Background:
        {
            _addBackground(content);
        }

        // Header:
        {
            _addHeader(content, title, subtitle);
        }

        // Image:
        {
            _addImage(content, image, shouldCropImageToBackground);
        }

        // Description text + next area:
        {
            // The anonymous Action captures this fragment, so the static helper can wire the
            // button to the instance method _nextWasPressed.
            _addDescriptionAndButtonArea(content, description, shouldCropImageToBackground, new Action()
            {
                @Override
                public void doAction()
                {
                    _nextWasPressed();
                }
            });
        }

        _content = content;
    }

    private static void _addBackground(AggregatedSketch content)
    {
        ImageSketch background = ImageSketch.newSketchDisplayingImage(Image.imageWithAndroidDrawableResourceID(R.drawable.background_onboarding_welcome));
        // FIT_XY stretches the background to fill the whole page, ignoring its aspect ratio.
        background.setScale(ImageView.ScaleType.FIT_XY);
        content.addSketchWithRelativePositionInAggregatedSketch(background, RelativePosition.positionExpandingToFitParent());
    }

    /**
     * Gives 285 dp when the image is cropped and 180 dp otherwise. _addImage and
     * _descriptionAndButtonAreaPosition both use it, so the image's bottom edge lines up with the
     * top of this area.
     */
    private static DiscreteMetric _descriptionAndButtonAreaHeight(boolean shouldCropImageToBackground)
    {
        return DiscreteMetric.inDP(shouldCropImageToBackground ? 285 : 180);
    }

    private static RelativePosition _descriptionAndButtonAreaPosition(boolean shouldCropImageToBackground)
    {
        DiscreteMetric areaHeight = _descriptionAndButtonAreaHeight(shouldCropImageToBackground);

        // Shrinks a full-parent position down to a strip of areaHeight along its bottom edge. For
        // example, with the crop flag set, the area covers the bottom 285 dp of the page.
        return RelativePosition.positionExpandingToFitParent().byCompressingToSize(RelativePosition.Direction.DOWN, areaHeight);
    }

    private static void _addDescriptionAndButtonArea(final AggregatedSketch content, String description, boolean shouldCropImageToBackground, Action nextWasPressedAction)
    {
        AggregatedSketch contentInner = AggregatedSketch.newAggregatedSketch();

        // Description:
        {
            // Starts with an empty string because the real text is set as HTML on the next line,
            // so markup inside the description resource is rendered rather than shown literally.
            TextSketch descriptionText = TextSketch.textWithFontColourAlignmentString(DESCRIPTION_FONT, Colour.WHITE, TextSketch.TextAlignment.CENTER_CENTER, String.EMPTY_STRING);
            descriptionText.setTextStringAsHTML(description);

            // The bottom padding equals NEXT_BUTTON_HEIGHT (50 dp), which keeps the centred text
            // out of the button's strip.
            RelativePosition position = RelativePosition.positionExpandingToFitParent().
                    byPadding(EdgePadding.edgePaddingWithDistanceFromLeftTopRightBottom(DiscreteMetric.ZERO, DiscreteMetric.ZERO, DiscreteMetric.ZERO, NEXT_BUTTON_HEIGHT));
            contentInner.addSketchWithRelativePositionInAggregatedSketch(descriptionText, position);
        }

        // Next button:
        {
            ButtonSketch nextButton = ButtonSketch.newButtonSketch();

            nextButton.setTextString(String.stringWithAndroidStringResourceID(R.string.intro_next));
            nextButton.setBackgroundAsImage(Image.imageWithAndroidDrawableResourceID(R.drawable.background_gradient_light_blue_button));
            nextButton.setTextColour(Colour.WHITE);
            nextButton.setTextFont(NEXT_BUTTON_FONT);
            nextButton.setOnClickButtonAction(nextWasPressedAction);

            // Keeps only the bottom 50 dp of the inner area for the button, the same strip that
            // the description leaves clear.
            RelativePosition position = RelativePosition.positionExpandingToFitParent().
                    byCompressingToSize(RelativePosition.Direction.DOWN, NEXT_BUTTON_HEIGHT);
            contentInner.addSketchWithRelativePositionInAggregatedSketch(nextButton, position);
        }

        EdgePadding contentPadding = CONTENT_PADDING;

        // Add to content:
        {
            // The padding is 40 dp on the left, right and bottom, and zero on top, so the
            // description begins right at the area's upper edge.
            PaddedSizedAndPositionedSketch contentAreaAsSketch = PaddedSizedAndPositionedSketch.newSketchByAddingEdgePaddingAndResizeRuleAndAlignmentPositionToSketch(
                    EdgePadding.edgePaddingWithDistanceFromLeftTopRightBottom(contentPadding.left(), DiscreteMetric.ZERO, contentPadding.right(), contentPadding.bottom()),
                    ResizeRule.expandWidthAndHeightIntoParent(),
                    AlignmentPosition.withVerticalAndHorizontalAlignment(AlignmentPosition.VerticalAlignment.TOP, AlignmentPosition.HorizontalAlignment.CENTER),
                    contentInner);

            // Only the cropped layout places a darkened gradient behind the text and button.
            if (shouldCropImageToBackground)
            {
                contentAreaAsSketch.setBackgroundAsImage(Image.imageWithAndroidDrawableResourceID(R.drawable.intro_darkened_gradient));
            }

            content.addSketchWithRelativePositionInAggregatedSketch(contentAreaAsSketch, _descriptionAndButtonAreaPosition(shouldCropImageToBackground));
        }
    }

    private static void _addHeader(AggregatedSketch content, String titleText, String subtitleText)
    {
        EdgePadding contentPadding = CONTENT_PADDING;

        // The header fills the parent's width inside 40 dp padding, takes its own inherent height,
        // and is pinned to the top left.
        content.addSketchWithRelativePositionInAggregatedSketch(PaddedSizedAndPositionedSketch.newSketchByAddingEdgePaddingAndResizeRuleAndAlignmentPositionToSketch(
                contentPadding,
                ResizeRule.expandWidthIntoParentAndUseInherentHeight(),
                AlignmentPosition.withVerticalAndHorizontalAlignment(AlignmentPosition.VerticalAlignment.TOP, AlignmentPosition.HorizontalAlignment.LEFT),
                _logoTitleAndSubtitle(titleText, subtitleText)), RelativePosition.positionExpandingToFitParent());
    }

    private static void _addImage(AggregatedSketch content, Image image, boolean shouldCropImageToBackground)
    {
        EdgePadding contentPadding = CONTENT_PADDING;

        // Worked example with the crop flag set: left and right 40 dp, top 40 + 150 = 190 dp,
        // bottom 285 dp. Without the flag, the bottom padding is 180 dp.
        EdgePadding imageSpacing = EdgePadding.edgePaddingWithDistanceFromLeftTopRightBottom(contentPadding.left(),
                contentPadding.top().addingTo(SPACE_FOR_HEADER_ABOVE_IMAGE),
                contentPadding.right(),
                _descriptionAndButtonAreaHeight(shouldCropImageToBackground)
                );
        RelativePosition imagePosition = RelativePosition.positionExpandingToFitParent().
                byPadding(imageSpacing);

        ImageSketch imageSketch = ImageSketch.newSketchDisplayingImage(image);
        // In the cropped layout the image is centre-cropped, keeps its inherent height and sits at
        // the bottom of its region. Otherwise it is sized to fill the whole padded region.
        if (shouldCropImageToBackground)
        {
            imageSketch.setScale(ImageView.ScaleType.CENTER_CROP);
        }

        content.addSketchWithRelativePositionInAggregatedSketch(PaddedSizedAndPositionedSketch.newSketchByAddingEdgePaddingAndResizeRuleAndAlignmentPositionToSketch(
                EdgePadding.NO_PADDING,
                shouldCropImageToBackground ? ResizeRule.expandWidthIntoParentAndUseInherentHeight() : ResizeRule.expandWidthAndHeightIntoParent(),
                AlignmentPosition.withVerticalAndHorizontalAlignment(AlignmentPosition.VerticalAlignment.BOTTOM, AlignmentPosition.HorizontalAlignment.CENTER),
                imageSketch), imagePosition);
    }

    /**
     * Wraps the OnboardingTitle layout as a sketch. The title and subtitle are resolved to Android
     * strings only when the view is drawn, using the sketching context.
     */
    private static UISketch _logoTitleAndSubtitle(final String titleText, final String subtitleText)
    {
        UISketch titleAndSubtitle = new UISketch()
        {
            @Override
            public View _createBaseAndroidViewRepresentationOfSketchWithSketchingContext(UISketchingContext context)
            {
                Context androidContext = context.getAndroidContext();

                return OnboardingTitle.onboardingTitleLayoutWithTitleAndSubtitle(androidContext, titleText.getAndroidStringWithSketchingContext(context),
                        subtitleText.getAndroidStringWithSketchingContext(context));
            }

            // Reporting an inherent height and width lets the header's
            // expandWidthIntoParentAndUseInherentHeight rule size it from its own content.
            @Override
            public boolean _hasInherentHeight()
            {
                return true;
            }

            @Override
            public boolean _hasInherentWidth()
            {
                return true;
            }
        };

        return titleAndSubtitle;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Each call draws a new Android view from the same stored _content, using the fragment's
        // current context.
        return UISketcher.drawTangibleAndroidViewFromSketchWithAndroidContext(_content, this.getContext());
    }

    // Helpers for specific fragments:
    // -------------------------------

    public static InfoWithImageIntroFragment welcomeToTheUpdatedApp()
    {
        // The cropped updated-app welcome page, with an empty subtitle. It matches the no-argument
        // constructor.
        return new InfoWithImageIntroFragment(
                String.stringWithAndroidStringResourceID(R.string.intro_title_welcome_to_the_updated_app),
                String.stringWithLiteralString(""),
                CROPPED_DEVICE_IMAGE,
                String.stringWithAndroidStringResourceID(R.string.intro_description_welcome_to_the_updated_app),
                true);
    }

    public static InfoWithImageIntroFragment welcomeToTheApp()
    {
        // The only page that shows the full-device image, uncropped, together with a subtitle.
        return new InfoWithImageIntroFragment(
                String.stringWithAndroidStringResourceID(R.string.intro_title_welcome_to_the_app),
                String.stringWithAndroidStringResourceID(R.string.intro_subtitle_welcome_to_the_app),
                FULL_DEVICE_IMAGE,
                String.stringWithAndroidStringResourceID(R.string.intro_description_welcome_to_the_app),
                false);
    }

    public static InfoWithImageIntroFragment welcomeToTheBeta()
    {
        // The beta welcome page, laid out exactly like the updated-app page: cropped device image
        // and no subtitle.
        return new InfoWithImageIntroFragment(
                String.stringWithAndroidStringResourceID(R.string.intro_title_welcome_to_beta),
                String.stringWithLiteralString(""),
                CROPPED_DEVICE_IMAGE,
                String.stringWithAndroidStringResourceID(R.string.intro_description_welcome_to_beta),
                true);
    }

    public static InfoWithImageIntroFragment newFeatureGraphs()
    {
        // A feature page with its own graph image, the uncropped layout and a subtitle.
        return new InfoWithImageIntroFragment(
                String.stringWithAndroidStringResourceID(R.string.intro_feature_graphs_title),
                String.stringWithAndroidStringResourceID(R.string.intro_feature_graphs_subtitle),
                Image.imageWithAndroidDrawableResourceID(R.drawable.onboarding_slice_graph),
                String.stringWithAndroidStringResourceID(R.string.intro_feature_graphs_description),
                false);
    }

    public static InfoWithImageIntroFragment newFeatureCalendarForecast()
    {
        // A feature page with its own calendar image, the uncropped layout and a subtitle.
        return new InfoWithImageIntroFragment(
                String.stringWithAndroidStringResourceID(R.string.intro_feature_calendar_forecast_title),
                String.stringWithAndroidStringResourceID(R.string.intro_feature_calendar_forecast_subtitle),
                Image.imageWithAndroidDrawableResourceID(R.drawable.onboarding_slice_calendar),
                String.stringWithAndroidStringResourceID(R.string.intro_feature_calendar_forecast_description),
                false);
    }
}
