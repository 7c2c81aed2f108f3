package com.dormeren.smartms.lib.pelvara.api.exception

import logging.AppLogger

/**
 * Exception thrown when a problem is discovered in the camera or video configuration
 *
 */
class ConfigurationException(exceptionMessage : String): Exception(exceptionMessage) {

    init {
        // Every construction logs, even if the exception is later caught.
        AppLogger.error("javaClass", "Exception :$exceptionMessage")
    }
}
