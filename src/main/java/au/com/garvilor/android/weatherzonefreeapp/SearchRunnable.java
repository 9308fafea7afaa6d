package au.com.garvilor.android.weatherzonefreeapp;

/**
 * The debounced search: runs with the search box's text when typing has paused.
 */
class SearchRunnable implements Runnable {
    private final LocationsActivityNew activity;

    SearchRunnable(LocationsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The text is read when this runs, not when it was scheduled, so the latest text is
        // searched.
        activity.searchFor(activity.searchBox.getText().toString());
    }
}
