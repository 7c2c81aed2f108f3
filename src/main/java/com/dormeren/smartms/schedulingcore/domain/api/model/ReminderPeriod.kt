/*
 * Converts whole hours or minutes to milliseconds, e.g. 2.hours is 7,200,000.
 */
package com.dormeren.smartms.schedulingcore.domain.api.model

val Int.hours: Long
    get() = this.toLong() * 3_600_000L

val Int.minutes: Long
    get() = this.toLong() * 60_000L
