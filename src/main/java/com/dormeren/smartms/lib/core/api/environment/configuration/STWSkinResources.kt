/*
 * Source-only annotation whose companion holds the constant keys "big_logo" and "medium_logo".
 */
package com.dormeren.smartms.lib.core.api.environment.configuration

@Retention(AnnotationRetention.SOURCE)
annotation class STWSkinResources {
    companion object {
        const val BIG_LOGO = "big_logo"
        const val MEDIUM_LOGO = "medium_logo"
    }
}
