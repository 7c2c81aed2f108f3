/*
 * Names the process action strings inside an annotation that is kept only in source, so none of it
 * reaches runtime reflection.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness

@Retention(AnnotationRetention.SOURCE)
annotation class STWProcessAction {
    companion object {
        const val ACTION_DRAFT = "draft"
        const val ACTION_SUBMIT = "submit"
        const val ACTION_ESCALATED = "escalated"
        const val ACTION_COMPLETE = "complete"
        const val ACTION_CANCEL = "cancel"
        const val ACTION_STARTED = "started"
        const val ACTION_UPDATE = "update"
    }
}
