/*
 * Lists the sort orders for the process list as integer constants in a source-retained annotation
 * that marks classes, parameters and types but is not checked at runtime.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Filtering the process list is made according to the following sorting parameters.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class ProcessSort {

    companion object {

        /**
         * Zero selects the default order, and the other orders take the values 1 to 6 without
         * gaps.
         */
        const val TAG_SORT_DEFAULT = 0

        const val TAG_SORT_ALPHABETICALLY = 1

        const val TAG_SORT_BY_PRIORITY = 2

        const val TAG_SORT_BY_START_DATE = 3

        const val TAG_SORT_BY_DUE_DATE = 4

        const val TAG_SORT_BY_RECEPTION_DATE = 5

        const val TAG_SORT_BY_CATEGORY = 6
    }
}
