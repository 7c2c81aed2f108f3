/*
 * Source-only marker annotation whose companion constants name the group call kinds: none 0,
 * prearranged 1 and ad hoc 2.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE)
annotation class GroupCallType {
    companion object {
        const val NONE = 0

        @SuppressWarnings("WeakerAccess")
        const val PREARRANGED = 1

        @SuppressWarnings("WeakerAccess")
        const val AD_HOC = 2
    }
}
