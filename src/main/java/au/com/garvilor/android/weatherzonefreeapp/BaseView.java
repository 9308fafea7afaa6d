/*
 * Common view contract: each view is handed its presenter of type T.
 */
package au.com.garvilor.android.weatherzonefreeapp;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
