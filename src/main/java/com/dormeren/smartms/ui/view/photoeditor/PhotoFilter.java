/*
 * Lists the photo filter kinds as plain constants with no fields or behaviour; NONE is declared
 * first, so it has ordinal zero.
 */
package com.dormeren.smartms.ui.view.photoeditor;

public enum PhotoFilter {
        NONE,
        AUTO_FIX,
        BLACK_WHITE,
        BRIGHTNESS,
        CONTRAST,
        CROSS_PROCESS,
        DOCUMENTARY,
        DUE_TONE,
        FILL_LIGHT,
        FISH_EYE,
        FLIP_VERTICAL,
        FLIP_HORIZONTAL,
        GRAIN,
        GRAY_SCALE,
        LOMISH,
        NEGATIVE,
        POSTERIZE,
        ROTATE,
        SATURATE,
        SEPIA,
        SHARPEN,
        TEMPERATURE,
        TINT,
        VIGNETTE
    }
