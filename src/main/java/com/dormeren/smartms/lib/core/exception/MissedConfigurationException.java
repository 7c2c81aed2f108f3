/*
 * Unchecked subtype of IllegalStateException built with an optional message, so code that catches
 * IllegalStateException also catches it.
 */
package com.dormeren.smartms.lib.core.exception;

import androidx.annotation.Nullable;

public class MissedConfigurationException extends IllegalStateException {
    private static final long serialVersionUID = 3040758404654821180L;

    public MissedConfigurationException (@Nullable String message) {
        super(message);
    }
}
