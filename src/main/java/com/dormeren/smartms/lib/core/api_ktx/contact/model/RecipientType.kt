/*
 * Source-retained annotation naming the two Int recipient kinds: group and single.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

@Retention(AnnotationRetention.SOURCE)
annotation class RecipientType {
    companion object {
        const val GROUP = 1
        const val SINGLE = 2
    }
}
