/*
 * Lets the user pick a launchable app and returns its package and activity class to the screen
 * that started it. onCreate starts a background query of launcher activities behind a progress
 * dialog, and the sorted list is shown when the query finishes. Pausing cancels the dialog, which
 * cancels the task through CancelListener, and onResume restarts the lookup. A click sends the
 * chosen app back in the result intent and finishes.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import au.com.garvilor.android.weatherzonefreeapp.AppListAdapter;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;

import java.util.Collections;
import java.util.List;

public class GarvilorWidgetClockAppSelectActivity extends ListActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startAppLookup();
    }

    private void startAppLookup() {
        // The dialog is indeterminate and the user can't cancel it, but calling cancel on it in
        // onPause still fires the listener set below.
        progressDialog = ProgressDialog.show(this, "Please wait...", "Finding apps", true, false);
        AppLoadTask task = new AppLoadTask();
        task.execute();
        progressDialog.setOnCancelListener(new CancelListener(task));
    }

    class AppLoadTask extends AsyncTask<Void, Void, List<ResolveInfo>> {

        private AppLoadTask() {
        }

        /**
         * Queries activities that handle MAIN with the LAUNCHER category and sorts them with
         * AppLabelComparator before entries from this app's own package are taken out.
         */
        protected List<ResolveInfo> queryLaunchableApps(Void... params) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launchables = getPackageManager().queryIntentActivities(intent, 0);
            Collections.sort(launchables, new AppLabelComparator(this));
            // Remove this package
            for (int i = 0; i < launchables.size(); i++) {
                ResolveInfo info = launchables.get(i);
                if (info.activityInfo.packageName.equals(getPackageName())) {
                    launchables.remove(i);
                }
            }
            return launchables;
        }

        @Override
        protected List<ResolveInfo> doInBackground(Void... params) {
            return queryLaunchableApps(params);
        }

        /**
         * Dismissing and clearing the dialog here stops onPause from cancelling a task that has
         * already finished. A null result leaves the list without an adapter.
         */
        protected void onAppsLoaded(List<ResolveInfo> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                setListAdapter(new AppListAdapter(GarvilorWidgetClockAppSelectActivity.this, result));
            }
        }

        @Override
        protected void onPostExecute(List<ResolveInfo> result) {
            onAppsLoaded(result);
        }
    }

    /**
     * A static nested class that holds only the task, so the listener keeps no reference to the
     * activity.
     */
    private static class CancelListener implements DialogInterface.OnCancelListener {
        private AsyncTask<?, ?, ?> task;


        public CancelListener(AsyncTask<?, ?, ?> task) {

            this.task = task;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (task != null) {
                // cancel(true) may interrupt the running query. A cancelled task skips
                // onPostExecute, so no adapter is set.
                task.cancel(true);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        ResolveInfo info = (ResolveInfo) getListAdapter().getItem(position);
        // Two-element result: package name first, activity class name second.
        String[] clockApp = new String[]{info.activityInfo.packageName, info.activityInfo.name};
        Logger.log(Log.DEBUG, "GarvilorWidgetClockAppSelectActivity", "clockApp: " + clockApp[0] + ", " + clockApp[1]);

        // Return clock app as extra in Intent
        Bundle extras = new Bundle();
        extras.putStringArray("au.com.garvilor.android.weatherzonelin.KEY_CLOCK_APP", clockApp);
        // Reusing the launching intent sends its existing extras back along with the chosen app.
        Intent resultIntent = getIntent();
        resultIntent.putExtras(extras);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the lookup again if leaving the screen stopped it before the apps were listed.
        if (progressDialog == null && getListAdapter() == null) {
            startAppLookup();
        }
    }
}
