// Stand-in for gesture-imageview's listener (com.polites.android, modified variant with onScroll;
// not on Maven Central). Every callback has an empty default.
package com.polites.android;

public interface GestureImageViewListener {

    default void onTouch(float x, float y) {
    }

    default void onScale(float scale) {
    }

    default void onPosition(float x, float y) {
    }

    /** After the image has moved or been scaled; gives the current scale. */
    default void onScroll(float scale) {
    }
}
