/*
 * Callback told whether the observed content is now empty.
 */
package adapter;

public interface StateListener {

    void onStateChanged(boolean isEmpty);

}
