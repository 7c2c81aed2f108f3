/*
 * Source-only @IntDef annotation: lint accepts only these three Int constants, 1, 2 or 3, where
 * annotated, and retention keeps it out of bytecode.
 */
package com.dormeren.smartms.lib.core.api_ktx.account

import androidx.annotation.IntDef

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
@IntDef(SubscriptionType.INSIDE_ONLY, SubscriptionType.OUTSIDE_ONLY, SubscriptionType.INSIDE_AND_OUTSIDE)
annotation class SubscriptionType {
    companion object {
        const val INSIDE_ONLY = 1
        const val OUTSIDE_ONLY = 2
        const val INSIDE_AND_OUTSIDE = 3
    }
}
