/*
 * Holds the process priority levels as constants in a source-retained annotation, which is dropped
 * at compile time and checks nothing at runtime.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * The priority values that is associated to a process.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class ProcessPriority {

    companion object {

        const val LOW = 1

        /**
         * ProcessMetaData falls back to this value when the JSON has no Priority field.
         */
        const val MEDIUM = 2

        const val HIGH = 3
    }
}
