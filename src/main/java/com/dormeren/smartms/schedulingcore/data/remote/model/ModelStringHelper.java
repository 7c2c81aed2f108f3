/*
 * Forwards a string and two ints to ValueMappers.hashStringInt, ints first, returning its int
 * result.
 */
package com.dormeren.smartms.schedulingcore.data.remote.model;

import app.util.debug.ValueMappers;

public abstract class ModelStringHelper {

    public static int resolveValue(String value, int placesX, int placesY) {
        return ValueMappers.hashStringInt(placesX, placesY, value);
    }

}
