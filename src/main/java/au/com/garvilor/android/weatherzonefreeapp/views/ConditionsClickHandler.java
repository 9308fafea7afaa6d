package au.com.garvilor.android.weatherzonefreeapp.views;

import android.view.View;

/**
 * Passes a tap on the conditions block to the listener that the details view holds at that moment.
 */
public class ConditionsClickHandler implements View.OnClickListener {
    private final DetailsViewNoList detailsView;

    public ConditionsClickHandler(DetailsViewNoList detailsView) {
        this.detailsView = detailsView;
    }

    @Override
    public void onClick(View v) {
        // The field is read at tap time, so a listener set or replaced later still receives the
        // tap; with none, the tap is ignored.
        if (detailsView.conditionsClickListener != null) {
            detailsView.conditionsClickListener.onConditionsClicked();
        }
    }
}
