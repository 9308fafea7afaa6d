/*
 * Keeps the enabled flag that enabled() and setEnabled share. It ignores any timestamps it is
 * given and reports no animator extra parameter.
 */
package au.com.garvilor.mobilegisview;

import java.util.Date;
import java.util.List;

/**
 * Stub for non-animated imagery
 */
public abstract class StaticLayer implements GISLayer {

    protected boolean mEnabled;

    @Override
    public boolean enabled() {
        return mEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public void setTimestamps(List<Date> timestamps) {

    }

    @Override
    public String animatorExtraParam() {
        return null;
    }

}
