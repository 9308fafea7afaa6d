/*
 * Base for panels that wrap an inflated item view. Subclasses report a type number and a
 * single-item flag and bind LocalWeather data. This base class switches the item view's panel
 * background on and off.
 */
package au.com.garvilor.android.weatherzonefreeapp.views.holders;

import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

public abstract class LocalWeatherViewComponent extends View{

    private View mItemView;

    public LocalWeatherViewComponent(View aItemView) {
        super(aItemView.getContext());
        mItemView = aItemView;
    }
    public abstract int getType();
    public abstract boolean singleItemOnly();
    public abstract void setData(LocalWeather aLocalWeatherLiveData, int aActiveItemPosition);
    /**
     * This changes the wrapped item view, not this View itself. False restores the
     * background_panel drawable.
     */
    public void setTransparent(boolean aShouldBeTransparent){
        if(aShouldBeTransparent){
            mItemView.setBackground(null);
        }else{
            mItemView.setBackground(mItemView.getResources().getDrawable(R.drawable.background_panel));
        }
    }
}
