/*
 * Holds one news item: text fields, links, a priority and a published time, carried across a
 * Parcel. The published time is a UTC Calendar with US locale, set from epoch milliseconds or from
 * a date-only string. In the parcel it is a plain long, where Long.MIN_VALUE marks that no time is
 * set.
 */
package au.com.garvilor.android.weatherzonefreeapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class News implements Parcelable  {
    private String title;
    private String summary;
    private String author;
    private Calendar publishedTime;
    private String thumbnailUrl;
    private String imageUrl;
    private String category;
    private String link;

    private int priority;

    /**
     * Stores the priority as given; no range or ordering rule is applied.
     */
    public void setPriority(int value)
    {
        priority = value;
    }

    public int getPriority()
    {
        return priority;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String value)
    {
        link = value;
    }

    public String getCategory() {
        return category;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Calendar getPublishedTime() {
        return publishedTime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Creates the UTC, US-locale Calendar on first use and reuses it afterwards. Null discards it,
     * so getPublishedTime returns null.
     */
    public void setPublishedTime(Long publishedTime) {
        if (this.publishedTime == null) {
            this.publishedTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        }
        if (publishedTime != null) {
            this.publishedTime.setTimeInMillis(publishedTime);
        } else {
            this.publishedTime = null;
        }
    }

    /**
     * Reads only year-month-day in UTC, so the stored instant is midnight UTC of that day and no
     * time of day is kept. Null text leaves publishedTime as it was. Unparsable text sets it to
     * null and rethrows the ParseException.
     */
    public void parsePublishedTime(String publishedTimeString) throws ParseException {
        if (publishedTimeString != null) {
            if (publishedTime == null) {
                publishedTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"),
                        Locale.US);
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                publishedTime.setTime(format.parse(publishedTimeString));
            } catch (ParseException e) {
                publishedTime = null;
                throw e;
            }
        }
    }

    /**
     * Reads in writeToParcel order and turns the Long.MIN_VALUE marker back into null, so an unset
     * published time stays unset. A real time equal to Long.MIN_VALUE would also come back unset.
     */
    public News(Parcel source) {
        title = source.readString();
        summary = source.readString();
        author = source.readString();
        long time = source.readLong();
        setPublishedTime(time != Long.MIN_VALUE ? time : null);
        category = source.readString();
        imageUrl = source.readString();
        thumbnailUrl = source.readString();
        priority = source.readInt();
        link = source.readString();
    }

    public News() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(author);
        // The published time is written as epoch milliseconds, or Long.MIN_VALUE when unset,
        // between the author and category strings.
        dest.writeLong(publishedTime != null ? publishedTime.getTimeInMillis() : Long.MIN_VALUE);
        dest.writeString(category);
        dest.writeString(imageUrl);
        dest.writeString(thumbnailUrl);
        dest.writeInt(priority);
        dest.writeString(link);
    }

    /**
     * Android uses this to rebuild News objects and arrays through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new News[size];
        }

    };
}
