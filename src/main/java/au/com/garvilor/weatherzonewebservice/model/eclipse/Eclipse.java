/*
 * Holds one eclipse record, filled either by Gson from JSON or through the setters, and passed
 * between Android components as a Parcelable. The nested V2 keeps two lists of EclipseElement,
 * images and html5. Eclipse's getImageUrl, getHtml5Url, hasImage and hasHtml5 hand off to V2 and
 * give null or false when v2 is absent. Both classes write their fields to a Parcel and read them
 * back in one fixed sequence, so each Parcel constructor must change together with its
 * writeToParcel.
 */
package au.com.garvilor.weatherzonewebservice.model.eclipse;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Eclipse implements Parcelable {
    private static final String TAG = Eclipse.class.getSimpleName();

    String clickurl;

    /**
     * Gson maps the JSON key "clickurl-top" here, because a hyphen cannot appear in a Java field
     * name.
     */
    @SerializedName("clickurl-top")
    String clickurlTop;
    String impurl;
    String viewimp;
    String lowerBackgroundColor;
    /**
     * Starts as an empty list, so a record built with the no-arg constructor returns an empty list
     * from getImages until setImages or unparcelling replaces it.
     */
    List<EclipseElement> images = new ArrayList<>();
    V2 v2;

    String caption;
    String impression;

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read shifts every
     * value after it. impression is not among the fields read, so it is null on an unparcelled
     * copy.
     */
    protected Eclipse(Parcel in) {
        clickurl = in.readString();
        clickurlTop = in.readString();
        impurl = in.readString();
        lowerBackgroundColor = in.readString();
        images = in.createTypedArrayList(EclipseElement.CREATOR);
        // The V2 class loader lets the Parcel resolve the nested class by name; the result is null
        // when null was written.
        v2 = in.readParcelable(V2.class.getClassLoader());
        caption = in.readString();
        viewimp = in.readString();
    }

    /**
     * Android calls this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<Eclipse> CREATOR = new Creator<Eclipse>() {
        @Override
        public Eclipse createFromParcel(Parcel in) {
            return new Eclipse(in);
        }

        @Override
        public Eclipse[] newArray(int size) {
            return new Eclipse[size];
        }
    };

    public String getCaption() {
        return caption;
    }

    public String getClickurl() {
        return clickurl;
    }

    public String getClickurlTop() {
        return clickurlTop;
    }

    /**
     * Gives the url of the first html5 entry whose type starts with "android", or null when v2 is
     * missing or no entry matches.
     */
    public String getHtml5Url() {
        if (v2 != null) {
            return v2.getAndroidHtml();
        } else {
            return null;
        }
    }

    public String getImageUrl() {
        if (v2 != null) {
            return v2.getAndroidImage();
        } else {
            return null;
        }
    }

    public List<EclipseElement> getImages() {
        return images;
    }

    public String getImpression() {
        return impression;
    }

    public String getImpurl() {
        return impurl;
    }

    /**
     * An empty or null string gives 0, and so does any string Color.parseColor rejects. For
     * example, "#FF0000" gives 0xFFFF0000, while "red-ish" throws inside and falls back to 0.
     */
    public int getLowerBackgroundColor() {

        if (!TextUtils.isEmpty(lowerBackgroundColor)) {
            try {
                return Color.parseColor(lowerBackgroundColor);
            } catch (IllegalArgumentException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public V2 getV2() {
        return v2;
    }

    public String getViewimp() {
        return viewimp;
    }

    /**
     * True for any non-empty html5 list, even one with no Android entry, so getHtml5Url can still
     * return null when this is true.
     */
    public boolean hasHtml5() {
        return v2 != null && v2.hasHtml();
    }

    public boolean hasImage() {
        return v2 != null && v2.hasImage();
    }

    /**
     * Leaves every field at its declared default, so images and the V2 lists start empty rather
     * than null.
     */
    public Eclipse() {

    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setClickurl(String clickurl) {
        this.clickurl = clickurl;
    }

    public void setClickurlTop(String clickurlTop) {
        this.clickurlTop = clickurlTop;
    }

    public void setImages(List<EclipseElement> images) {
        this.images = images;
    }

    public void setImpression(String impression) {
        this.impression = impression;
    }

    public void setImpurl(String impurl) {
        this.impurl = impurl;
    }

    public void setLowerBackgroundColor(String lowerBackgroundColor) {
        this.lowerBackgroundColor = lowerBackgroundColor;
    }

    public void setV2(V2 v2) {
        this.v2 = v2;
    }

    public void setViewimp(String viewimp) {
        this.viewimp = viewimp;
    }

    @Override
    public String toString() {
        return "Eclipse{" +
                "clickurl='" + clickurl + '\'' +
                ", clickurlTop='" + clickurlTop + '\'' +
                ", impurl='" + impurl + '\'' +
                ", viewimp='" + viewimp + '\'' +
                ", lowerBackgroundColor='" + lowerBackgroundColor + '\'' +
                ", images=" + images +
                ", v2=" + v2 +
                ", caption='" + caption + '\'' +
                ", impression='" + impression + '\'' +
                '}';
    }

    //region - Parcelable implementation

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clickurl);
        dest.writeString(clickurlTop);
        dest.writeString(impurl);
        dest.writeString(lowerBackgroundColor);
        dest.writeTypedList(images);
        // writeParcelable stores the class name before the contents and accepts a null v2.
        dest.writeParcelable(v2, flags);
        dest.writeString(caption);
        dest.writeString(viewimp);
    }

    //endregion - Parcelable implementation

    static class V2 implements Parcelable {
        /**
         * Both lists start empty, so hasHtml and hasImage are false on a new V2.
         */
        List<EclipseElement> images = new ArrayList<>();
        List<EclipseElement> html5 = new ArrayList<>();

        protected V2(Parcel in) {
            images = in.createTypedArrayList(EclipseElement.CREATOR);
            html5 = in.createTypedArrayList(EclipseElement.CREATOR);
        }

        public static final Creator<V2> CREATOR = new Creator<V2>() {
            @Override
            public V2 createFromParcel(Parcel in) {
                return new V2(in);
            }

            @Override
            public V2[] newArray(int size) {
                return new V2[size];
            }
        };

        /**
         * Scans html5 in list order and returns the first match. With types "iOS" and then
         * "Android-Phone", the second entry's url is returned.
         */
        public String getAndroidHtml() {

            if (html5 != null && html5.size() > 0) {
                for (EclipseElement element : html5) {
                    // Lowercasing with Locale.US keeps the prefix match stable under locales such
                    // as Turkish, where 'I' lowercases to a different letter.
                    if (element.type != null && element.type.toLowerCase(Locale.US).startsWith("android")) {
                        return element.url;
                    }
                }
            }

            return null;
        }

        /**
         * Works like getAndroidHtml, but over images.
         */
        public String getAndroidImage() {
            if (images != null && images.size() > 0) {
                for (EclipseElement element : images) {
                    if (element.type != null && element.type.toLowerCase(Locale.US).startsWith("android")) {
                        return element.url;
                    }
                }
            }

            return null;
        }

        public List<EclipseElement> getHtml5() {
            return html5;
        }

        public List<EclipseElement> getImages() {
            return images;
        }

        /**
         * Looks only at whether html5 has entries, not at their types.
         */
        public boolean hasHtml() {
            return html5 != null && html5.size() > 0;
        }

        public boolean hasImage() {
            return images != null && images.size() > 0;
        }

        public V2() {

        }

        public void setHtml5(List<EclipseElement> html5) {
            this.html5 = html5;
        }

        public void setImages(List<EclipseElement> images) {
            this.images = images;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // images goes first and html5 second, the same order V2(Parcel) reads them in.
            dest.writeTypedList(images);
            dest.writeTypedList(html5);
        }
    }
}
