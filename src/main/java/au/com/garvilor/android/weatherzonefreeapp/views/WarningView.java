/*
 * Shows one current weather warning as an expandable row. The row holds an icon chosen by warning
 * type, the formatted summary and the issue time, plus a collapsible section with the full text
 * and the first attached image, if there is one. setWarningData fills the views, and setExpanded
 * shows or hides the section and flips the caret, which ExpandableGroup reaches through
 * getExpandingView and getIndicatorView. Images load on a background AsyncTask and are scaled to
 * the screen width. Tapping one passes the unscaled bitmap to the WarningClickHandler given to
 * setWarningViewHolder.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.weatherzonewebservice.model.CurrentWarning;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import o6.TextHelper;
import util.TimeFormatter;

import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import r6.WarningClickHandler;

import s4.ExpandableGroup;

public class WarningView extends LinearLayout implements ExpandableGroup.ExpandableItem {

    private ImageView iconView;
    private TextView typeView;
    private TextView issuedView;
    private TextView fullTextView;

    private LinearLayout expandingLayout;
    private LinearLayout imageContainer;

    private boolean expanded = false;

    private WarningClickHandler viewHolder;

    /**
     * The leading space lets the output follow the ordinal day directly: "5th" plus this gives
     * "5th", a space, the month name and the year.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern(" MMMM yyyy");
    /**
     * The clock pattern follows the device's 24-hour setting at construction time, so 14:05 prints
     * as "14:05" or "2:05PM".
     */
    private final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mma");
    /**
     * "Z" prints a numeric offset such as +1000, which is then passed through
     * TimeFormatter.formatTimezone.
     */
    private final DateTimeFormatter zoneFormatter = DateTimeFormat.forPattern("Z");
    private final FlippingImageView indicatorView;

    private Context context;

    /**
     * Downloads one image URL off the main thread through a Firebase Performance stream. Any
     * failure is printed and yields null, and nothing is displayed in that case.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public ImageLoadTask(ImageView imageView){
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(urldisplay));
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap image) {
            if (image != null) {
                //adjust bitmap size
                int width = image.getWidth();
                int height = image.getHeight();
                // Scales to the full display width while keeping the aspect ratio. For example, a
                // 400x300 image on a 1080px-wide screen gives a factor of 2.7 and a height of 810.
                int newWidth = getResources().getDisplayMetrics().widthPixels;
                float scaleWidth = ((float) newWidth) / width;
                int scaledHeight = (int) (height * scaleWidth);

                // The unscaled bitmap is kept as the tag for the click handler, while the scaled
                // copy is the one displayed.
                imageView.setTag(image);
                imageView.setOnClickListener(onImageClickListener);

                Bitmap bitmap = Bitmap.createScaledBitmap(image, newWidth, scaledHeight, true);

                // The container is cleared first, so it holds only this image view.
                imageContainer.removeAllViews();
                imageContainer.addView(imageView);
                LayoutParams params = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 50;
                params.rightMargin = 50;
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(bitmap);

                imageView.requestLayout();
                imageContainer.requestLayout();
            }
        }
    }

    /**
     * Reads the bitmap back from the view's tag and forwards it, so setWarningViewHolder must have
     * been called before any image is tapped.
     */
    public View.OnClickListener onImageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            //show full image
            Bitmap bitmap = (Bitmap)v.getTag();
            viewHolder.onImageClicked(bitmap);
        }
    };


    /**
     * Maps warning type codes to icon values, and several codes share one value. The map cannot be
     * changed after the static block runs. Types missing from it fall back in setWarningData to
     * the value used for UNKNOWN.
     */
    public static final Map<String, Integer> WARNING_ICONS;

    // values are drawable resource ids
    static {
        Map<String, Integer> aMap = new HashMap<>();
        aMap.put("FIRE", 2131231711);
        aMap.put("FIREW", 2131231711);
        aMap.put("FIREB", 2131231711);
        aMap.put("TC", 2131231720);
        aMap.put("SEVTS", 2131231719);
        aMap.put("STORM", 2131231719);
        aMap.put("FROST", 2131231713);
        aMap.put("ROAD", 2131231717);
        aMap.put("SHEEP", 2131231718);
        aMap.put("HAZE", 2131231715);
        aMap.put("TSNMI", 2131231716);
        aMap.put("OCEAN", 2131231716);
        aMap.put("TSUNAMI", 2131231716);
        aMap.put("SBALT", 2131231716);
        aMap.put("FLOOD", 2131231712);
        aMap.put("WIND", 2131231721);
        aMap.put("CWIND", 2131231721);
        aMap.put("UNKNOWN", 2131231714);
        aMap.put("BROWN", 2131231714);
        aMap.put("BUSH", 2131231714);
        WARNING_ICONS = Collections.unmodifiableMap(aMap);
    }

    /**
     * Inflates view_warning with attach set to true, so the findViewById calls below search this
     * view's own children. All four sides take the cell_padding dimension.
     */
    public WarningView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        setOrientation(VERTICAL);
        int paddingPx = getResources().getDimensionPixelSize(R.dimen.cell_padding);
        setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_warning, this, true);

        iconView = (ImageView) findViewById(R.id.warning_icon);
        typeView = (TextView) findViewById(R.id.warning_type);
        issuedView = (TextView) findViewById(R.id.warning_issued_time);
        fullTextView = (TextView) findViewById(R.id.warning_full_text);
        expandingLayout = (LinearLayout) findViewById(R.id.warning_expanded_layout);
        imageContainer = (LinearLayout) findViewById(R.id.image_container_layout);
        indicatorView = (FlippingImageView) findViewById(R.id.image_caret);
    }

    /**
     * Numbers below 20 are matched whole and all others by their last digit. So 3 gives "3rd", 11
     * and 13 fall to the default as "11th" and "13th", 21 gives "21st" and 22 gives "22nd".
     */
    public static String ordinalSuffix(int num) {
        String suffix;
        if (num < 20)
            suffix = num + "";
        else
            suffix = (num % 10) + "";
        switch (suffix) {
            case "1":
                suffix = num + "st";
                break;
            case "2":
                suffix = num + "nd";
                break;
            case "3":
                suffix = num + "rd";
                break;
            default:
                suffix = num + "th";
        }
        return suffix;
    }

    @Override
    public View getExpandingView() {
        return expandingLayout;
    }

    @Override
    public FlippingImageView getIndicatorView() {
        return indicatorView;
    }

    /**
     * Each call resets the section's layout to match parent width and wrap content height, which
     * clears any fixed size set elsewhere.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (expanded) {
            indicatorView.flipUp(false);
        } else {
            indicatorView.flipDown(false);
        }
        expandingLayout.setVisibility(expanded ? VISIBLE : GONE);
        ViewGroup.LayoutParams p = expandingLayout.getLayoutParams();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        expandingLayout.setLayoutParams(p);
    }

    public void setWarningData(CurrentWarning warning) {
        // A null warning blanks all text, sets the fallback icon and returns before the caret or
        // image container is touched.
        if (warning == null) {
            iconView.setImageResource(2131231714);
            typeView.setText(R.string.data_blank);
            issuedView.setText(R.string.data_blank);
            fullTextView.setText(R.string.data_blank);
            return;
        }

        // The caret is shown only when there is full text to expand into.
        if (warning.getFullText() != null) {
            indicatorView.setVisibility(VISIBLE);
        } else {
            indicatorView.setVisibility(GONE);
        }

        // Set image
        Integer image = WARNING_ICONS.get(warning.getType());
        if (image == null) {
            image = 2131231714;
        }
        iconView.setImageResource(image);

        // Set title
        typeView.setText(TextHelper.formatText(warning.getSummary()));

        // Set issued-at
        if (warning.getIssued() == null || warning.getIssued().getLocalTime() == null) {
            issuedView.setText(R.string.data_blank);
        } else {
            AbstractDateTime time =  warning.getIssued().getLocalTime();
            // When a timezone ID is present, the time is converted to a date-time in that zone, so
            // the printed offset is the warning's own.
            if(warning.getTimezone() != null) {
                time = warning.getIssued().getLocalTime().toDateTime(DateTimeZone.forID(warning.getTimezone()));
            }
            // The result is the ordinal day joined to the month and year, for example "22nd"
            // followed by " MMMM yyyy" output.
            String dateString = ordinalSuffix(time.getDayOfMonth()) +
                    dateFormatter.print(time);
            String timeString = timeFormatter.print(time) + " " + TimeFormatter.formatTimezone(
                    zoneFormatter.print(time));
            issuedView.setText(
                    getResources().getString(R.string.issued_at, dateString, timeString)
            );
        }

        // Set full text
        fullTextView.setText(TextHelper.formatText(warning.getFullText()));

        //load attachment
        imageContainer.removeAllViews();
        // The container is cleared above before this check, so a reused view never keeps the
        // previous warning's image. Only the first attached image is loaded.
        if(warning.getImages() != null && !warning.getImages().isEmpty()) {
            CurrentWarning.WarningImage warningImages = warning.getImages().get(0);
            // The new ImageView is added to the container only after its bitmap arrives, in
            // onPostExecute.
            ImageView imageView = new ImageView(this.getContext());
            new ImageLoadTask(imageView).execute(warningImages.getUrl());
        }
    }

    public void setWarningViewHolder(WarningClickHandler viewHolder){
        this.viewHolder = viewHolder;
    }
}
