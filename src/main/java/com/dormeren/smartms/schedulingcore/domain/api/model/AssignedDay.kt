package com.dormeren.smartms.schedulingcore.domain.api.model

/**
 * Pairs a day, given as a timestamp, with an id.
 */
data class AssignedDay(

    val id: Long,

    /**
     * The timestamp of the day
     */
    val dayTimestamp: Long
)
