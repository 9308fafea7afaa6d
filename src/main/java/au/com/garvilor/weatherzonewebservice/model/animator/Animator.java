/*
 * Models a location's radar animation as read from JSON: timed radar frames, static background
 * images, extra layers with their own timed frames, and the latitude/longitude bounds. The user's
 * layer choice is kept on the same object and, through LayerOptions.toString, becomes part of each
 * composited frame's file name. Each extra Layer picks its frame by a timestamp. Parcelling
 * serialises the whole object as one JSON string instead of writing field by field.
 */
package au.com.garvilor.weatherzonewebservice.model.animator;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.garvilor.weatherzonewebservice.Injection;


import org.joda.time.DateTime;

import java.util.List;

/**
 * The radar animator of a location: radar frames, the static terrain/borders/locations images,
 * extra layers (satellite, wind, lightning, rainfall obs) and the area the images cover.
 * Travels in intents as a Parcelable (its JSON inside the parcel).
 */
public class Animator implements Parcelable {
    private String name;
    private List<Frame> frames;
    private StaticFrames staticFrames;
    private Extras extras;
    private Domain domainWorld;
    /**
     * Usually absent from the web-service data. It stays null until a setter or the lazy getter
     * fills it.
     */
    private LayerOptions layerOptions;

    public String getName() {
        return name;
    }

    public List<Frame> getFrames() {
        return frames;
    }

    /**
     * Treats a missing frame list as empty. Every index lookup below depends on this count for its
     * bounds check.
     */
    public int getFrameCount() {
        return frames == null ? 0 : frames.size();
    }

    public StaticFrames getStaticFrames() {
        return staticFrames;
    }

    public Extras getExtras() {
        return extras;
    }

    public Domain getDomainWorld() {
        return domainWorld;
    }

    public LayerOptions getLayerOptions() {
        // Creates the default choice on first read, so callers and the file-name builder never see
        // null. That default draws terrain, rain radar, borders and locations.
        if (layerOptions == null) layerOptions = new LayerOptions();
        return layerOptions;
    }

    public void setLayerOptions(LayerOptions layerOptions) {
        this.layerOptions = layerOptions;
    }

    public DateTime getTimestampForIndex(int index) {
        // Any index below 0 or at or past the count gives null instead of an exception. For
        // example, index 6 with 6 frames returns null.
        return index >= 0 && index < getFrameCount() ? frames.get(index).getTimestamp() : null;
    }

    public String getTimestampStringForIndex(int index) {
        DateTime timestamp = getTimestampForIndex(index);
        // Uses a 12-hour clock with an AM/PM marker, in the timestamp's own zone.
        return timestamp == null ? null : timestamp.toString("h:mm a");
    }

    /** File name of frame index composited with the current layers; null without that frame. */
    public String getCompositedFileName(int index) {
        DateTime timestamp = getTimestampForIndex(index);
        if (timestamp == null) return null;
        // Built as name_millis_layers.png. For example, name r1, millis 1000 and the default
        // layers give r1_1000_trbn.png. It calls the getter, not the field, so a missing choice
        // still yields the default letters.
        return name + "_" + timestamp.getMillis() + "_" + getLayerOptions() + ".png";
    }

    public static class StaticFrames {
        private String terrain;
        private String borders;
        private String locations;

        public String getTerrain() {
            return terrain;
        }

        public String getBorders() {
            return borders;
        }

        public String getLocations() {
            return locations;
        }
    }

    public static class Extras {
        private Layer sat;
        private Layer obw;
        private Layer lig;
        private Layer obf;

        public Layer getSat() {
            return sat;
        }

        public Layer getObw() {
            return obw;
        }

        public Layer getLig() {
            return lig;
        }

        public Layer getObf() {
            return obf;
        }
    }

    /** Frames of one extra layer. */
    public static class Layer {
        private List<Frame> frames;

        public List<Frame> getFrames() {
            return frames;
        }

        /** The latest frame taken at or before the timestamp, else the first one. */
        public Frame getFrameForTimestamp(DateTime timestamp) {
            // Null or empty frames give null. This is the only case with no frame.
            if (frames == null || frames.isEmpty()) return null;
            Frame found = null;
            for (Frame frame : frames) {
                // The loop stops at the first frame later than the timestamp, so frames are read
                // as if sorted oldest first. A null timestamp never breaks, which selects the last
                // frame. A frame without a timestamp is always taken.
                if (timestamp != null && frame.getTimestamp() != null && frame.getTimestamp().isAfter(timestamp)) break;
                found = frame;
            }
            // Frames at 10:00, 10:10 and 10:20 with 10:15 give 10:10. With 9:50 the first frame
            // already breaks, found stays null, and the first frame is returned.
            return found != null ? found : frames.get(0);
        }
    }

    /** Latitude/longitude bounds that the animator images cover. */
    public static class Domain {
        private double north;
        private double south;
        private double east;
        private double west;

        public double getNorth() {
            return north;
        }

        public double getSouth() {
            return south;
        }

        public double getEast() {
            return east;
        }

        public double getWest() {
            return west;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the Gson JSON of the whole object as one string. createFromParcel must read it
        // back with the same Gson, or fields will be lost or mismatched.
        dest.writeString(Injection.provideGson().toJson(this));
    }

    public static final Creator<Animator> CREATOR = new Creator<Animator>() {
        @Override
        public Animator createFromParcel(Parcel in) {
            // Only the single string written above is consumed.
            return Injection.provideGson().fromJson(in.readString(), Animator.class);
        }

        @Override
        public Animator[] newArray(int size) {
            return new Animator[size];
        }
    };
}
