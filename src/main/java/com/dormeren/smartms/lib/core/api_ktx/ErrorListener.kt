package com.dormeren.smartms.lib.core.api_ktx

/**
 * Told when an SDK operation fails, with an error of type E.
 */
interface ErrorListener<in E : Error> {
    fun error(error: E)
}
