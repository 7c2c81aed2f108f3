/*
 * Callbacks for left and right slides; only the right slide returns a boolean.
 */
package app.emergency2;

public interface SlideListener {
    void onSlideLeft();

    boolean onSlideRight();
}
