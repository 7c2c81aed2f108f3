package app.mybusiness2;

/**
 * Empty marker interface with no declared members.
 */
public interface MyBusinessCallback {
}
