/*
 * Holds the process status strings as constants in a source-retained annotation; unlike its
 * sibling annotations, it marks only classes and types, not value parameters.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Constants for the process status.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class ProcessStatus {

    companion object {

        const val STATUS_UPDATED = "updated"

        const val STATUS_WAITING = "waiting"

        const val STATUS_CANCELED = "canceled"

        const val STATUS_COMPLETED = "completed"
    }
}
