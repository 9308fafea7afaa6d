// Stand-in for the recommendations-widget SDK's recommendation implementation (renamed package,
// not served): a plain value object.
package com.fentario.OBSDK.FetchRecommendations;

import com.fentario.OBSDK.Entities.OBDisclosure;
import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.Entities.OBThumbnail;

/**
 * getUrl is not part of OBRecommendation; the facade's getUrl casts to this class to reach it and
 * gives null for any other implementation.
 */
public class OBRecommendationImpl implements OBRecommendation {

    private final String content;
    private final String sourceName;
    private final String url;
    private final OBThumbnail thumbnail;
    private final boolean paid;
    private final boolean rtb;
    private final OBDisclosure disclosure;

    public OBRecommendationImpl(String content, String sourceName, String url, OBThumbnail thumbnail,
                                boolean paid, boolean rtb, OBDisclosure disclosure) {
        this.content = content;
        this.sourceName = sourceName;
        this.url = url;
        this.thumbnail = thumbnail;
        this.paid = paid;
        this.rtb = rtb;
        this.disclosure = disclosure;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public OBThumbnail getThumbnail() {
        return thumbnail;
    }

    @Override
    public boolean isPaid() {
        return paid;
    }

    @Override
    public boolean isRTB() {
        return rtb;
    }

    @Override
    public OBDisclosure getDisclosure() {
        return disclosure;
    }
}
