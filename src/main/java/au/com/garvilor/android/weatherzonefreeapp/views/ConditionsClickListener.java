package au.com.garvilor.android.weatherzonefreeapp.views;

/**
 * Told when the conditions block of a {@link DetailsViewNoList} is tapped.
 */
public interface ConditionsClickListener {
    /**
     * Called on the main thread, from the click handler, when the block is tapped.
     */
    void onConditionsClicked();
}
