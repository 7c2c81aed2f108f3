package com.dormeren.smartms.lib.core.api.environment.location;

import text.StringFormatter;

/**
 * Class containing methods called to deal with string elements.
 *
 */
public abstract class LocationStringUtils {

    /**
     * Method called to build a keyword with information passed such as a date or an Id.
     *
     * @param keyword
     * @param addSerialId
     * @param serialId
     * @param addDate
     * @return a string representing key of a location
     */
    public static String buildKey(String keyword, boolean addSerialId, String serialId, boolean addDate) {
        // Delegates unchanged, so the key format is whatever StringFormatter.buildKey produces.
        return StringFormatter.concat(keyword, addSerialId, serialId, addDate);
    }
}
