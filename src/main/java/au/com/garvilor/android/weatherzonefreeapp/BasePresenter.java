/*
 * Common presenter contract: one no-argument start method for each presenter to implement.
 */
package au.com.garvilor.android.weatherzonefreeapp;

public interface BasePresenter {

    void start();
}
