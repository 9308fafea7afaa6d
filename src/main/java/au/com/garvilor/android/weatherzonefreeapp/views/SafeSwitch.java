/*
 * setSafeCheck raises the silent flag only for the synchronous run of setChecked, and the wrapper
 * installed by setOnSafeCheckedListener reads it to tell code-made changes from the user's. The
 * flag belongs to this view, so it lasts only as long as that one call.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch whose state can be set from code without reaching the user's listener:
 * onAlwaysCalledListener hears every change, onCheckedChanged only the user's own and those set
 * with LISTENER_NOTIFY.
 */
public class SafeSwitch extends SwitchCompat {
    public static final int LISTENER_SILENT = 0;
    public static final int LISTENER_NOTIFY = 1;

    public interface OnSafeCheckedListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);

        void onAlwaysCalledListener(CompoundButton buttonView, boolean isChecked);
    }

    private boolean silent;

    public SafeSwitch(Context context) {
        super(context);
    }

    public SafeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSafeCheckedListener(final OnSafeCheckedListener listener) {
        // Replaces any plain OnCheckedChangeListener set earlier; passing null removes the
        // wrapper.
        setOnCheckedChangeListener(listener == null ? null : new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onAlwaysCalledListener(buttonView, isChecked);
                if (!silent) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    public void setSafeCheck(boolean checked, int listenerMode) {
        // Any mode other than LISTENER_SILENT notifies, not only LISTENER_NOTIFY.
        silent = listenerMode == LISTENER_SILENT;
        try {
            // If checked equals the current state, CompoundButton fires no callback at all.
            setChecked(checked);
        } finally {
            // Runs even if a listener throws, so later user taps are never left silenced.
            silent = false;
        }
    }
}
