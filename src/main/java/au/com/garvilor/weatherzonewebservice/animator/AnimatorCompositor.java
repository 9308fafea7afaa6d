/*
 * Supplies a composited File per Animator frame; the cache implementation uses null for a miss.
 */
package au.com.garvilor.weatherzonewebservice.animator;

import au.com.garvilor.weatherzonewebservice.model.animator.Animator;

import java.io.File;

public interface AnimatorCompositor {
    File getCompositedFile(Animator animator, int frameNumber);
}
