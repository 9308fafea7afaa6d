/*
 * Lets the user choose a clock app. A header row offers "Default Clock", and the list below shows
 * launcher apps found on a background task and sorted by label. Either choice puts a string array
 * under the KEY_CLOCK_APP extra on the launching intent, returns RESULT_OK and finishes. A
 * progress dialog covers the lookup. onPause cancels the dialog, which also cancels the task
 * through CancelTaskListener, and onResume starts again if no list was set.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClockAppSelectActivity extends ListActivity {

    /**
     * Non-null only while a lookup is in flight; onPause, onResume and onPostExecute use it to
     * tell whether one is running.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        View header = getLayoutInflater().inflate(R.layout.app_select_row, null);
        TextView label = (TextView) header.findViewById(R.id.app_select_label);

        label.setText("Default Clock");

        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header returns two elements, both "defaultApp". List rows return three:
                // package, activity name and label. Code reading the extra therefore sees either
                // length.
                String[] details = new String[]{
                        "defaultApp",
                        "defaultApp"
                };

                Bundle info = new Bundle();
                info.putStringArray("au.com.garvilor.android.v5.KEY_CLOCK_APP", details);
                Intent i = getIntent();
                i.putExtras(info);
                setResult(RESULT_OK, i);

                finish();
            }
        });

        getListView().addHeaderView(header);

        startAppLookup();
    }

    private void startAppLookup() {
        // Indeterminate and not cancelable by the user, so only the cancel() in onPause reaches
        // the cancel listener.
        this.progressDialog = ProgressDialog.show(this, "Please wait...", "Finding apps", true, false);

        // start async task to load apps
        AsyncTask<Void, Void, List<ResolveInfo>> appLoader = new ClockAppSelectActivity.AppLoadTask();
        appLoader.execute();
        progressDialog.setOnCancelListener(new ClockAppSelectActivity.CancelTaskListener(appLoader));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Header rows take the first list positions, so the index is shifted back: with one
        // header, tapping position 3 reads adapter item 2.
        position -= l.getHeaderViewsCount();

        ResolveInfo info = (ResolveInfo) getListAdapter().getItem(position);

        String[] details = new String[]{
                info.activityInfo.packageName,
                info.activityInfo.name,
                info.loadLabel(getPackageManager()).toString()
        };

        Bundle appInfo = new Bundle();
        appInfo.putStringArray("au.com.garvilor.android.v5.KEY_CLOCK_APP", details);
        Intent i = getIntent();
        i.putExtras(appInfo);
        setResult(RESULT_OK, i);

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        // The first onResume after onCreate finds the dialog set, so it starts no second lookup. A
        // cancelled AsyncTask does not run onPostExecute, which leaves the adapter null.
        super.onResume();
        // Starts the lookup again if leaving the screen stopped it before the apps were listed.
        if (this.progressDialog == null && getListAdapter() == null) {
            startAppLookup();
        }
    }

    /**
     * Keeps the task so that cancelling the dialog stops it; cancel(true) also asks for the
     * running background thread to be interrupted.
     */
    private static class CancelTaskListener implements DialogInterface.OnCancelListener {

        private AsyncTask<?, ?, ?> task;

        public CancelTaskListener(AsyncTask<?, ?, ?> task) {
            this.task = task;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (this.task != null) {
                // cancel the task
                this.task.cancel(true);
            }
        }

    }

    private class AppLoadTask extends AsyncTask<Void, Void, List<ResolveInfo>> {

        @Override
        protected List<ResolveInfo> doInBackground(Void... params) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Finds activities that answer ACTION_MAIN with CATEGORY_LAUNCHER, the entries a
            // launcher shows.
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
            // Orders by label, ignoring case; labels are loaded from the package manager again on
            // every comparison.
            Collections.sort(apps, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo f, ResolveInfo s) {
                    return f.loadLabel(getApplicationContext().getPackageManager()).toString().compareToIgnoreCase(s.loadLabel(getApplicationContext().getPackageManager()).toString());
                }
            });

            // filter out the current app
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).activityInfo.packageName.equals(getPackageName())) {
                    apps.remove(i);
                }
            }

            return apps;
        }

        @Override
        protected void onPostExecute(List<ResolveInfo> result) {
            // Dismissed rather than cancelled, so the cancel listener does not fire for a task
            // that has already finished.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (result != null) {
                // Setting the adapter makes getListAdapter non-null, which stops onResume from
                // starting another lookup.
                setListAdapter(new ClockAppSelectActivity.AppListAdapter(ClockAppSelectActivity.this, result));
            }
        }
    }

    /**
     * Caches a row's views in its tag, so recycled rows skip findViewById.
     */
    static class AppRowHolder {
        TextView label;
        ImageView icon;
    }

    static class AppListAdapter extends ArrayAdapter<ResolveInfo> {
        private final Context context;
        private final List<ResolveInfo> entries;

        public AppListAdapter(Context context, List<ResolveInfo> values) {
            super(context, R.layout.app_select_row, values);
            this.context = context;
            this.entries = values;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ClockAppSelectActivity.AppRowHolder holder;
            // A null view means there is no row to recycle, so a new one is inflated and given a
            // holder; otherwise the holder is read back from the tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.app_select_row, null, true);

                holder = new ClockAppSelectActivity.AppRowHolder();
                holder.label = (TextView) view.findViewById(R.id.app_select_label);
                holder.icon = (ImageView) view.findViewById(R.id.app_select_icon);

                view.setTag(holder);
            } else {
                holder = (ClockAppSelectActivity.AppRowHolder) view.getTag();
            }

            holder.label.setText(this.entries.get(position).loadLabel(this.context.getPackageManager()));
            holder.icon.setImageDrawable(this.entries.get(position).loadIcon(this.context.getPackageManager()));

            return view;
        }
    }
}
