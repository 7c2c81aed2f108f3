package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * The annotation has source retention, so it only marks parameters and types for readers and lint
 * and does not exist at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.CLASS, AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE
)
/**
 * The constants are the event type strings that subclasses assign in their init blocks; listeners
 * compare against these exact values, so changing a string breaks matching even when the constant
 * name stays the same.
 */
annotation class MyBusinessEventType {
    /**
     * The strings keep their mixed case, such as "process_DOWNLOAD" and "schedule.Success".
     * Equality on them is case-sensitive, so normalising the case would stop existing listeners
     * from matching.
     */
    companion object {
        /**
         * Constants notifying when at least one of the features of the current console is enabled/disabled.
         *
         */
        const val MY_BUSINESS_FEATURE_CHANGED = "mybusiness.feature.changed"

        /**
         * Constants notifying when the auto save at the time interval is enabled/disabled.
         *
         */
        const val MY_BUSINESS_FEATURE_PROCESS_AUTO_SAVE_CHANGED =
            "mybusiness.feature.process.auto.save.changed"

        /**
         * Constants notifying when the auto complete at the time interval is enabled/disabled.
         *
         */
        const val MY_BUSINESS_FEATURE_PROCESS_AUTO_COMPLETE_CHANGED =
            "mybusiness.feature.process.auto.complete.changed"

        /**
         * Constants notifying the automatic cleaning of processes.
         *
         */
        const val MY_BUSINESS_PROCESS_AUTO_CLEANING = "mybusiness.process.auto.cleaning"

        /**
         * Event notifying that process notification about to be canceled.
         *
         */
        const val MY_BUSINESS_PROCESS_ABOUT_TO_BE_CANCELED = "mybusiness.process.about.canceled"

        /**
         * Event notifying when the process download is started.
         *
         */
        const val MY_BUSINESS_PROCESS_DOWNLOAD_STARTED = "mybusiness.process_DOWNLOAD.started"

        /**
         * Event notifying when the process download is finished.
         *
         */
        const val MY_BUSINESS_PROCESS_DOWNLOAD_FINISHED = "mybusiness.process_DOWNLOAD.finished"

        /**
         * Event notifying when the process download failed.
         *
         */
        const val MY_BUSINESS_PROCESS_DOWNLOAD_FAILURE = "mybusiness.process_DOWNLOAD.failure"

        /**
         * Event notifying when the process upload is started.
         *
         */
        const val MY_BUSINESS_PROCESS_UPLOAD_STARTED = "mybusiness.process_UPLOAD.started"

        /**
         * Event notifying when a process upload is failed.
         *
         */
        const val MY_BUSINESS_PROCESS_UPLOAD_FAILURE = "mybusiness.process_UPLOAD.failure"

        /**
         * Event notifying when an error occurred during the process upload.
         *
         */
        const val MY_BUSINESS_PROCESS_UPLOAD_ERROR = "mybusiness.process_UPLOAD.error"

        /**
         * Event indicating that changes have been made to the processes I own.
         *
         */
        const val MY_BUSINESS_PROCESS_OWN_CHANGED = "mybusiness.process_OWN.changed"

        /**
         * Event indicating there are remote changes on a process I own and those changes are going to overwrite my local
         * version of this process.
         *
         */
        const val MY_BUSINESS_PROCESS_OWN_OVERWRITTEN_READ =
            "mybusiness.process_OWN.overwritten.read"

        /**
         * Event indicating saving the changes on a process I own failed.
         *
         */
        const val MY_BUSINESS_PROCESS_OWN_FAILURE = "mybusiness.process_OWN.failure"

        /**
         * Event indicating saving the changes on a process I own is done.
         *
         */
        const val MY_BUSINESS_PROCESS_OWN_SUCCESS = "mybusiness.process_OWN.success"

        /**
         * Event notifying that the local process list was changed.
         *
         */
        const val MY_BUSINESS_PROCESS_UPDATED = "mybusiness.process.updated"

        /**
         * Event indicating that process list should be downloaded.
         *
         */
        const val MY_BUSINESS_PROCESS_LIST_RECEIVED = "mybusiness.process.list.received"

        /**
         * Event indicating that process list should be deleted locally.
         *
         */
        const val MY_BUSINESS_PROCESS_LIST_DELETED = "mybusiness.process.list.deleted"

        /**
         * Event indicating overduE process.
         *
         */
        const val MY_BUSINESS_PROCESS_OVERDUE = "mybusiness.process.due.overdue"

        /**
         * Event notifying when the process favorites list were updated on the console.
         *
         */
        const val MY_BUSINESS_TEMPLATE_FAVORITE_LIST_UPDATED =
            "mybusiness.template.favorite.list.updated"

        /**
         * Event notifying when the process list were updated on the console.
         *
         */
        const val MY_BUSINESS_TEMPLATE_LIST_UPDATED = "mybusiness.template.list.updated"

        /**
         * Event indicating that the process was successfully received.
         *
         */
        const val MY_BUSINESS_PROCESS_UPDATE_SUCCESS = "mybusiness.process.update.success"

        /**
         * Event indicating that an error occurred upon retrieving of the process.
         *
         */
        const val MY_BUSINESS_PROCESS_UPDATE_FAILURE = "mybusiness.process.update.failure"

        /**
         * Event indicating that a process has been successfully canceled.
         *
         */
        const val MY_BUSINESS_PROCESS_CANCEL_SCHEDULE_SUCCESS =
            "mybusiness.process.cancel.schedule.Success"

        /**
         * Event indicating that the process was successfully canceled.
         *
         */
        const val MY_BUSINESS_PROCESS_CANCEL_REPEAT_SUCCESS = "mybusiness.process.cancel.repeat.success"

        /**
         * Event indicating that an error occurred upon canceling a process.
         *
         */
        const val MY_BUSINESS_PROCESS_CANCEL_REPEAT_FAILURE = "mybusiness.process.cancel.repeat.failure"

        /**
         * Event that notifying the end of a process read.
         *
         */
        const val MY_BUSINESS_PROCESS_READ = "mybusiness.process.read"

        /**
         * Event that notifying the process execution due date.
         *
         */
        const val MY_BUSINESS_PROCESS_DUE_DATE_READ = "mybusiness.process.due.date.read"

        /**
         * Event that notifying the synchronization of the last repeat process.
         *
         */
        const val MY_BUSINESS_PROCESS_SYNC_LAST_REPEAT_READ = "mybusiness.process.sync.last.repeat.read"

        /**
         * Event notifying that the current user's process was rejected by the filter.
         *
         */
        const val MY_BUSINESS_PROCESS_REJECTED_BY_FILTER = "mybusiness.process.rejected.by.filter"

        /**
         * Event notifying that the recipients are not allowed.
         *
         */
        const val MY_BUSINESS_PROCESS_RECIPIENTS_NOT_ALLOWED = "mybusiness.process.recipients.not.allowed"

        /**
         * Event notifying that the external information widget of a process has been received.
         *
         */
        const val MY_BUSINESS_WIDGET_EXTERNAL_INFORMATION_RECEIVED =
            "mybusiness.widget.external.information.received"
    }
}
