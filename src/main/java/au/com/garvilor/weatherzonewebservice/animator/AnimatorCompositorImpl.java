/*
 * Two-tier source of composited frames: getCompositedFile asks the local cache first and calls the
 * remote source only when the cache returns null, so a cached frame never reaches the remote tier.
 */
package au.com.garvilor.weatherzonewebservice.animator;

import au.com.garvilor.weatherzonewebservice.Preconditions;
import au.com.garvilor.weatherzonewebservice.model.animator.Animator;

import java.io.File;

public class AnimatorCompositorImpl implements AnimatorCompositor {
    private static AnimatorCompositorImpl sInstance;
    private final AnimatorCompositor mLocalCache;
    private final AnimatorCompositor mRemoteNetwork;

    private AnimatorCompositorImpl(AnimatorCompositor localCache, AnimatorCompositor remoteNetwork) {
        // Both tiers go through Preconditions.checkNotNull at construction.
        mLocalCache = Preconditions.checkNotNull(localCache);
        mRemoteNetwork = Preconditions.checkNotNull(remoteNetwork);
    }

    /**
     * Only the first call's two sources are used; later arguments are ignored once the singleton
     * exists.
     */
    public static AnimatorCompositorImpl getInstance(AnimatorCompositor localCache, AnimatorCompositor remoteNetwork) {
        if (sInstance == null)
            sInstance = new AnimatorCompositorImpl(localCache, remoteNetwork);
        return sInstance;
    }

    @Override
    public File getCompositedFile(Animator animator, int frameNumber) {
        File compositedFile = mLocalCache.getCompositedFile(animator, frameNumber);
        if (compositedFile == null) compositedFile = mRemoteNetwork.getCompositedFile(animator, frameNumber);
        return compositedFile;
    }
}
