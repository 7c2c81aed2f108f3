package com.dormeren.smartms.lib.core.api_ktx

/**
 * Told when an SDK operation succeeds or fails; E names the kind of error the operation reports.
 */
interface OperationListener<E : Error> : ErrorListener<Error> {
    fun success()
}
