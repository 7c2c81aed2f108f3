/*
 * Gathers the service order status texts as string constants, kept under an annotation meant to
 * mark status-valued strings.
 */
package com.dormeren.smartms.schedulingcore.domain.api.model

/**
 * SOURCE retention drops the annotation after compiling, so it marks values only for readers and
 * source tools.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ServiceOrderStatus {

    /**
     * COMPLETED and DONE are distinct strings, so a check for either must name both.
     */
    companion object {
        const val UNASSIGNED = "Unassigned"
        const val IN_PROGRESS = "In progress"
        const val UNCONFIRMED = "Unconfirmed"
        const val PENDING = "Pending"
        const val CONFIRMED = "Confirmed"
        const val DELAYED = "Delayed"
        const val COMPLETED = "Completed"
        const val DONE = "Done"
        const val REJECTED = "Rejected"
        const val CANCELED = "Canceled"
    }
}
