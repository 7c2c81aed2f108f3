/*
 * Holds the extra settings of a process: a step count, a priority, a due date, a start schedule
 * and a repeat rule, with a boolean flag beside most of these settings.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

/**
 * Every field has a default, so the class can be built with no arguments. Being a data class, it
 * compares by all fields, and dates stay plain strings that are never parsed here.
 */
data class STWProcessOptions(var processTotalSteps: Int = 0,
                             var priority: Int = 0,
                             var isPriorityUsed: Boolean = false,
                             var isDueDateEnabled: Boolean = false,
                             var dueDate: String? = null,
                             var isScheduleEnabled: Boolean = false,
                             var scheduleDate: String? = null,
                             var isRepeatEnabled: Boolean = false,
                             var repeatValue: Int = 0,
                             var repeatOn: String? = null,
                             var repeatFrequency: Int = 0,
                             var repeatEndDate: String? = null)
