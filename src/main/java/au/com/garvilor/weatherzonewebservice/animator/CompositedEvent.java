/*
 * Value holder with final fields that bundles a composited file with its frame number (stored as
 * index), a tag and a passive flag; the three-argument constructor sets passive to false.
 */
package au.com.garvilor.weatherzonewebservice.animator;

import java.io.File;

public class CompositedEvent {
    public final File compositedFile;
    public final int index;
    public final String tag;
    public final boolean passive;

    public CompositedEvent(File compositedFile, int frameNumber, String tag) {
        this(compositedFile, frameNumber, tag, false);
    }

    public CompositedEvent(File compositedFile, int frameNumber, String tag, boolean passive) {
        this.compositedFile = compositedFile;
        this.index = frameNumber;
        this.tag = tag;
        this.passive = passive;
    }
}
