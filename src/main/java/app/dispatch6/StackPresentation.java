/*
 * Three ways a stack screen is presented: pushed, modal, or transparent modal.
 */
package app.dispatch6;

public enum StackPresentation {
    PUSH,
    MODAL,
    TRANSPARENT_MODAL
}
