/*
 * Eight transition animation choices for a screen stack, from default and none to fades, slides
 * and an IOS style.
 */
package app.dispatch6;

public enum StackAnimation {
    DEFAULT,
    NONE,
    FADE,
    SLIDE_FROM_BOTTOM,
    SLIDE_FROM_RIGHT,
    SLIDE_FROM_LEFT,
    FADE_FROM_BOTTOM,
    IOS
}
