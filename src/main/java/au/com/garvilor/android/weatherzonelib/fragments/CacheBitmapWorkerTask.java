package au.com.garvilor.android.weatherzonelib.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.polites.android.GestureImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Shows one radar frame picked with the seek bar: decodes the cached radar image of that
 * frame (the radar images in the cache directory, oldest first) off the main thread.
 */
public class CacheBitmapWorkerTask extends AsyncTask<File, Void, Bitmap> {
    /**
     * Weak references let a closed screen be collected while decoding runs.
     */
    private final WeakReference<GestureImageView> mView;
    private final WeakReference<Activity> mActivity;
    private final int mFrameIndex;

    public CacheBitmapWorkerTask(GestureImageView view, Activity activity, int frameIndex) {
        mView = new WeakReference<>(view);
        mActivity = new WeakReference<>(activity);
        mFrameIndex = frameIndex;
    }

    @Override
    protected Bitmap doInBackground(File... dirs) {
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // shown.
        File[] frames = dirs[0].listFiles((dir, name) -> name.startsWith("wz_") && name.contains("_radar_"));
        if (frames == null || mFrameIndex >= frames.length) {
            return null;
        }
        // Sorted by path name; the frame index relies on that order being oldest first.
        Arrays.sort(frames);
        return BitmapFactory.decodeFile(frames[mFrameIndex].getAbsolutePath());
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        GestureImageView view = mView.get();
        Activity activity = mActivity.get();
        // The bitmap is dropped if the view is gone or the activity is finishing.
        if (bitmap != null && view != null && activity != null && !activity.isFinishing()) {
            view.setImageBitmap(bitmap);
        }
    }
}
