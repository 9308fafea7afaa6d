package data;

/**
 * Handle on a location loader set up for a widget settings screen; the screens keep it only.
 */
public class LoaderHandle {
}
