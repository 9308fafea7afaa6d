/*
 * Parcelable pair of an ad element's type and URL. Both strings travel through the parcel in a
 * fixed order.
 */
package au.com.garvilor.weatherzonewebservice.model.eclipse;

import android.os.Parcel;
import android.os.Parcelable;

/** One creative of an eclipse ad: its type (e.g. "android_xxhdpi") and URL. */
public class EclipseElement implements Parcelable {
    String type;
    String url;

    /**
     * The parcel must hold type first and then url, matching writeToParcel. Swapping either side
     * would swap the two values.
     */
    protected EclipseElement(Parcel in) {
        type = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the parcel constructor reads. A null string is written as null.
        dest.writeString(type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EclipseElement> CREATOR = new Creator<EclipseElement>() {
        @Override
        public EclipseElement createFromParcel(Parcel in) {
            return new EclipseElement(in);
        }

        @Override
        public EclipseElement[] newArray(int size) {
            return new EclipseElement[size];
        }
    };
}
