package com.dormeren.smartms.util;

/**
 * Shared definitions of the app's screens.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /** How the change to another activity is animated. */
    public enum TransitionAnimationEnum {
        NO_TRANSITION,
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT
    }
}
