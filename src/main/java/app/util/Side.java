package app.util;

/**
 * The side of the screen that gets the inset padding; LEFT under a right-to-left locale.
 */
public enum Side {
    LEFT,
    RIGHT
}
