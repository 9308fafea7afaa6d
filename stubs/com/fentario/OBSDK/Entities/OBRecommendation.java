// Stand-in for the recommendations-widget SDK's recommendation entity (renamed package, not served).
package com.fentario.OBSDK.Entities;

public interface OBRecommendation {
    String getContent();

    String getSourceName();

    OBThumbnail getThumbnail();

    boolean isPaid();

    boolean isRTB();

    OBDisclosure getDisclosure();
}
