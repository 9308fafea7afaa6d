/*
 * Runs radar frame compositing as an IntentService, so requests are queued and handled one at a
 * time off the main thread. The two static starters pack the animator, the frame index and a
 * caller tag into an intent that differs only in its action. onHandleIntent unpacks them, asks the
 * compositor from Injection for the frame's file and posts a CompositedEvent on the default
 * EventBus, with passive telling subscribers whether the request was a pre-fetch. A frame with no
 * file posts nothing, only a log line.
 */
package au.com.garvilor.weatherzonewebservice.animator;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import au.com.garvilor.weatherzonewebservice.Injection;
import au.com.garvilor.weatherzonewebservice.model.animator.Animator;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Composites one radar animator frame off the main thread and posts the file as a
 * CompositedEvent. Passive requests pre-fetch frames; their events carry passive = true.
 */
public class AnimatorCompositorService extends IntentService {
    private static final String TAG = "AnimatorCompositorSvc";

    private static final String ACTION_GET_COMPOSITED_FILE = "au.com.garvilor.android.services.action.GET_COMPOSITED_FILE";
    private static final String ACTION_PASSIVELY_GET_COMPOSITED_FILE = "au.com.garvilor.android.services.action.PASSIVELY_GET_COMPOSITED_FILE";

    private static final String EXTRA_ANIMATOR = "au.com.garvilor.android.services.extra.ANIMATOR";
    private static final String EXTRA_FRAME = "au.com.garvilor.android.services.extra.FRAME";
    private static final String EXTRA_TAG = "au.com.garvilor.android.services.extra.TAG";

    public AnimatorCompositorService() {
        super("AnimatorCompositorService");
    }

    /**
     * The tag comes back unchanged in the event, so a subscriber can tell its own results from
     * those of other callers.
     */
    public static void startActionGetCompositedFile(Context context, Animator animator, int frame, String tag) {
        start(context, ACTION_GET_COMPOSITED_FILE, animator, frame, tag);
    }

    public static void startActionPassivelyGetCompositedFile(Context context, Animator animator, int frame, String tag) {
        start(context, ACTION_PASSIVELY_GET_COMPOSITED_FILE, animator, frame, tag);
    }

    private static void start(Context context, String action, Animator animator, int frame, String tag) {
        Intent intent = new Intent(context, AnimatorCompositorService.class);
        intent.setAction(action);
        // The animator travels as an extra and is read back with getParcelableExtra, so it must
        // survive parcelling.
        intent.putExtra(EXTRA_ANIMATOR, animator);
        intent.putExtra(EXTRA_FRAME, frame);
        intent.putExtra(EXTRA_TAG, tag);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Animator animator = intent.getParcelableExtra(EXTRA_ANIMATOR);
        // A missing frame extra reads as frame 0.
        int frame = intent.getIntExtra(EXTRA_FRAME, 0);
        String tag = intent.getStringExtra(EXTRA_TAG);
        // Any action other than the passive one, including none, counts as an active request.
        boolean passive = ACTION_PASSIVELY_GET_COMPOSITED_FILE.equals(intent.getAction());

        File file = Injection.provideAnimatorCompositor(getApplicationContext()).getCompositedFile(animator, frame);
        if (file == null) {
            Log.e(TAG, "No composited file for frame " + frame);
            return;
        }
        EventBus.getDefault().post(new CompositedEvent(file, frame, tag, passive));
    }
}
