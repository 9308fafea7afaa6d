/*
 * Adapter over ResolveInfo entries: it inflates app_select_row when no recycled view is given and
 * fills the row's label and icon through the PackageManager.
 */
package au.com.garvilor.android.weatherzonelib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import au.com.garvilor.android.weatherzonefreeapp.R;

/** Rows of the clock-app picker: each launcher app's icon and label. */
public class AppArrayAdapter extends ArrayAdapter<ResolveInfo> {
    private final Activity activity;

    public AppArrayAdapter(Activity activity, List<ResolveInfo> apps) {
        super(activity, R.layout.app_select_row, apps);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated against parent without attaching, so the parent's layout params apply;
            // recycled views skip this step.
            view = activity.getLayoutInflater().inflate(R.layout.app_select_row, parent, false);
        }
        PackageManager pm = activity.getPackageManager();
        // The label and icon are loaded again on every bind, on the main thread.
        ResolveInfo app = getItem(position);
        ((TextView) view.findViewById(R.id.app_select_label)).setText(app.loadLabel(pm));
        ((ImageView) view.findViewById(R.id.app_select_icon)).setImageDrawable(app.loadIcon(pm));
        return view;
    }
}
