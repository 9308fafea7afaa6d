/*
 * Argument-less callback that a button sketch runs on each click.
 */
package au.com.garvilor.android.weatherzonefreeapp.frameworks.uisketcher.elementary;

public interface Action
{
   void doAction();
}
