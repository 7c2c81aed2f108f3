/*
 * Marker type with no members, implemented by IdleStep and StepSuccess.
 */
package app.dispatch3;

public interface Step {
}
