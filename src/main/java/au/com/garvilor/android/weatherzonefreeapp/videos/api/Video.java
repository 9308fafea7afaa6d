/*
 * Holds one video parsed from a JSON object of the playback API. Its fields are fixed at
 * construction and only read afterwards.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos.api;

import org.json.JSONObject;

/**
 * A video of a playlist, as the video platform's playback API describes it.
 */
public class Video {
    private final String id;
    private final String name;
    private final String description;
    private final String thumbnail;
    private final String publishedAt;
    private final long duration;

    /**
     * optString and optLong do not throw on a missing key; they return a default instead, which is
     * 0 for the duration.
     */
    public Video(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        description = json.optString("description");
        thumbnail = json.optString("thumbnail");
        publishedAt = json.optString("published_at");
        duration = json.optLong("duration");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }
}
