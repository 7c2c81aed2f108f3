package app.shared2;

/**
 * The connector AppConnectionManager is initialized with; its entry points do nothing until one
 * is set.
 */
public interface StopListener {
}
