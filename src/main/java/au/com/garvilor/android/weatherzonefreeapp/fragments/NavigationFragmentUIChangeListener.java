/*
 * Declares one callback that receives a boolean keep-back-stack flag; implementers decide its
 * effect.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

public interface NavigationFragmentUIChangeListener {
    void keepBackStack(boolean keepBackStack);
}
