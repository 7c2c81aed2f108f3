/*
 * Three activity levels for a screen: inactive, transitioning or below the top, and on top.
 */
package app.dispatch6;

public enum ScreenActivityState {
    INACTIVE,
    TRANSITIONING_OR_BELOW_TOP,
    ON_TOP
}
