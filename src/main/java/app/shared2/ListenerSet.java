/*
 * Combines ServiceOrderListener and StopListener into one type for implementers.
 */
package app.shared2;

public interface ListenerSet extends ServiceOrderListener, StopListener {
}
