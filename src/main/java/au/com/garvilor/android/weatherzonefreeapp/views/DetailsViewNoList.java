/*
 * Builds a details screen by inflating the details_allinone layout into this LinearLayout and
 * keeping references to its conditions block and two forecast containers. Clicks on the conditions
 * block go to a ConditionsClickHandler created with this view. Both constructors run the same
 * setup.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonelib.util.LogManager;

public class DetailsViewNoList extends LinearLayout {

    private View rootView;
    /**
     * Package-visible and null until setConditionsClickListener is called; a later call replaces
     * the earlier listener.
     */
    ConditionsClickListener conditionsClickListener;
    
    private LinearLayout forecastFirst, forecastContainer;
    private ConditionsView conditionsView;
    
    public DetailsViewNoList(Context context) {
        super(context);
        initViews();
    }
    
    public DetailsViewNoList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    private void initViews() {
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = li.inflate(R.layout.details_allinone, this);
        
        // The conditions_flipper element must be a ConditionsView for this cast to succeed.
        conditionsView = (ConditionsView) rootView.findViewById(R.id.conditions_flipper);

        forecastFirst = (LinearLayout) rootView.findViewById(R.id.forecast_first);
        forecastContainer = (LinearLayout) rootView.findViewById(R.id.forecast_container);
        
        // Runs after the lookups because it needs conditionsView.
        setListeners();
        
        LogManager.d(Log.DEBUG, "GarvilorDetailsView", "Views have been found");
    }
    
    private void setListeners() {
        conditionsView.setOnClickListener(new ConditionsClickHandler(this));
    }
    
    public void setConditionsClickListener(ConditionsClickListener listener) {
        this.conditionsClickListener = listener;
    }
    

}
