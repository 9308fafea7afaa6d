/*
 * Abstract base for the home list's panel holders: each subclass binds a LocalWeather with its
 * data position, and reports getType and singleItemOnly.
 */
package au.com.garvilor.android.weatherzonefreeapp.views.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

/**
 * A cell of the home screen's list of panels.
 */
public abstract class LocalWeatherViewHolder extends RecyclerView.ViewHolder {

    public LocalWeatherViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setData(LocalWeather localWeather, int dataPosition);

    public abstract int getType();

    public abstract boolean singleItemOnly();
}
