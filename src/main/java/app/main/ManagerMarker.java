package app.main;

/**
 * Marker interface without members.
 */
public interface ManagerMarker {
}
