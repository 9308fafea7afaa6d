package au.com.garvilor.android.weatherzonelib.appwidgets;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import au.com.garvilor.android.weatherzonelib.AppArrayAdapter;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user pick the app that is launched when the widget clock is pressed.
 */
public class GarvilorWidgetClockAppSelectActivity extends ListActivity {

	/**
	 * Shown during the app lookup. It is cleared in onPause or when the task finishes, whichever
	 * comes first.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startAppLookup();
	}

	private void startAppLookup() {
		// Create the progress dialog
		progressDialog = ProgressDialog.show(this, "Please wait...",
				"Finding apps", true, false);

		// Perform the population of the apps list in the background
		PerformPopulateAppList populateAppListTask = new PerformPopulateAppList();
		// The cancel listener is attached after execute, so cancelling the dialog stops the
		// running task.
		populateAppListTask.execute();

		// Make the progress dialog cancellable with a cancel listener
		progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(
				populateAppListTask));
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		super.onListItemClick(lv, v, position, id);

		// Get the application that was selected
		ResolveInfo resolveInfo = (ResolveInfo) getListAdapter().getItem(
				position);

		// Store the package name as a preference
		PreferencesProvider.getInstance().setWidgetClockApp(
				getApplicationContext(), resolveInfo.activityInfo.packageName,
				resolveInfo.activityInfo.name);

		// Send back the intent to tell whoever called this activity that
		// everything was successful
		setResult(Activity.RESULT_OK, getIntent());

		// Kill the select app activity
		GarvilorWidgetClockAppSelectActivity.this.finish();

	}

	@Override
	protected void onPause() {
		super.onPause();

		if (progressDialog != null) {
			// Cancelling here triggers the cancel listener, so leaving the screen also stops the
			// lookup.
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Start the lookup again if it was stopped when the screen was left
		if (progressDialog == null && getListAdapter() == null) {
			startAppLookup();
		}
	}

	/**
	 * Can be used in conjunction with a cancellable progress dialog and background async task
	 */
	static class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

		/**
		 * A null task makes cancel a no-op.
		 */
		private AsyncTask task;

		public CancelTaskOnCancelListener(AsyncTask task) {
			this.task = task;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (task != null) {
				task.cancel(true);
			}
		}
	}

	/**
	 * Background async task used to populate the list of available apps to launch on when the clock is pressed
	 */
	class PerformPopulateAppList extends
			AsyncTask<Void, Void, List<ResolveInfo>> {

		@Override
		protected List<ResolveInfo> doInBackground(Void... params) {

			/**
			 * Fetch the list of available apps
			 */
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// Only activities that appear in the launcher are offered.
			List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);

			class sortAppListByName implements Comparator<ResolveInfo> {

				@Override
				public int compare(ResolveInfo object1, ResolveInfo object2) {
					// Both labels are loaded on each comparison, so sorting does repeated package
					// manager lookups. Case is ignored when comparing.
					return object1.loadLabel(getApplicationContext().getPackageManager()).toString().compareToIgnoreCase(object2.loadLabel(getApplicationContext().getPackageManager()).toString());
				}
			}

			// Sorting by label before filtering keeps the remaining entries in alphabetical order.
			Collections.sort(pkgAppsList, new sortAppListByName());
			// Remove this app from the list as we want some other app to launch
			for(int i=0; i<pkgAppsList.size(); i++)
			{
				if(pkgAppsList.get(i).activityInfo.packageName.equals(getPackageName()))
				{
					// Removing at i shifts the next entry into index i, which the loop then skips.
					// Two adjacent entries from this package would leave the second one in the
					// list.
					pkgAppsList.remove(i);
				}
			}
			
			return pkgAppsList;
		}

		@Override
		protected void onPostExecute(List<ResolveInfo> packages) {
			// Dismiss the progress dialog
			if (progressDialog != null) {
				progressDialog.dismiss();
				// Nulling it stops onPause from cancelling a dialog that is already dismissed.
				progressDialog = null;
			}

			// Ensure that the application exists
			if (packages != null) {
				// Create a list of resolve info
				setListAdapter(new AppArrayAdapter(GarvilorWidgetClockAppSelectActivity.this, packages));
			}
		}
	}
}
