package app.emergency.state;

/**
 * An action of the emergency button (armed, active, delayed, resolved, cancelled or disabled),
 * which the emergency view models dispatch on by its type.
 */
public abstract class EmergencyPhase {
}
