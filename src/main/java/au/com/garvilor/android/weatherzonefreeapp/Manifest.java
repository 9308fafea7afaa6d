package au.com.garvilor.android.weatherzonefreeapp;

/**
 * Holds the app's own permission name as a string constant.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "au.com.garvilor.android.weatherzonefreeapp.permission.C2D_MESSAGE";
  }
}
