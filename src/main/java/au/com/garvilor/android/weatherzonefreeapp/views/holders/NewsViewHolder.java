/*
 * Binds one NewsItem into a row and hides or shows its body. The row's click is passed on with the
 * holder's current adapter position, and the owner calls setHolderExpanded to show or hide the
 * body and flip the caret. Binding never changes the body's visibility, so the owner must set the
 * expanded state on every bind.
 */
package au.com.garvilor.android.weatherzonefreeapp.views.holders;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.views.FlippingImageView;
import au.com.garvilor.weatherzonewebservice.model.NewsItem;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A news row: headline, time and summary; tapping it opens the full story below.
 */
public class NewsViewHolder extends RecyclerView.ViewHolder {
    /**
     * Prints, for example, 3 March 4:05PM. It is shared by all holders and uses the default locale
     * for month names and AM/PM.
     */
    private static final DateTimeFormatter PUBLISHED_FORMAT = DateTimeFormat.forPattern("d MMMM h:mma");

    public interface OnNewsCellClickListener {
        void onNewsCellClicked(View view, int position);
    }

    private final TextView mTitle;
    private final TextView mPublished;
    private final TextView mSummary;
    private final TextView mBody;
    private final FlippingImageView mCaret;

    public NewsViewHolder(View itemView, final OnNewsCellClickListener listener) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.title);
        mPublished = itemView.findViewById(R.id.published_at);
        mSummary = itemView.findViewById(R.id.description);
        mBody = itemView.findViewById(R.id.news_body);
        mCaret = itemView.findViewById(R.id.image_caret);
        itemView.setOnClickListener(v -> {
            // Read at click time rather than bind time, so it stays right after items move;
            // NO_POSITION, which occurs during layout changes, is dropped.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onNewsCellClicked(v, position);
            }
        });
    }

    public void setData(NewsItem item) {
        // A null item blanks every field but leaves the body visible or hidden as it was.
        if (item == null) {
            mTitle.setText(R.string.data_blank);
            mPublished.setText(null);
            mSummary.setText(null);
            mBody.setText(null);
            return;
        }
        mTitle.setText(item.getHeadline());
        mPublished.setText(item.getPublished() == null ? null : PUBLISHED_FORMAT.print(item.getPublished()));
        mSummary.setText(item.getSummary());
        // The body is parsed as HTML; this two-argument fromHtml needs API 24.
        mBody.setText(item.getBody() == null ? null : Html.fromHtml(item.getBody(), Html.FROM_HTML_MODE_COMPACT));
    }

    public void setHolderExpanded(boolean expanded) {
        mBody.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (expanded) {
            mCaret.flipUp(false);
        } else {
            mCaret.flipDown(false);
        }
    }
}
