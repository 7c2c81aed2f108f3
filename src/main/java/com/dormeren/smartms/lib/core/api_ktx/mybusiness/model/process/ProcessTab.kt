/*
 * Numbers the tabs of the process management screen as integer constants in a source-retained
 * annotation, so the marker carries no runtime check.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Process management includes the following tabs.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class ProcessTab {

    companion object {

        const val IN_PROGRESS = 1

        const val SUBMITTED = 2

        const val COMPLETED = 3

        const val CANCELED = 4

        const val NEW = 5

        /**
         * No constant uses 6, so the tab numbers do not form a continuous range.
         */
        const val DRAFT = 7
    }
}
