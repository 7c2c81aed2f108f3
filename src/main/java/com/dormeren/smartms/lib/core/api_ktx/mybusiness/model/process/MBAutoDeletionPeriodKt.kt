@file:JvmName("MBAutoDeletionPeriodKt")

package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

/**
 * Convert the current [Int] to [MBAutoDeletionPeriod] in minutes.
 */
val Int.minutes: MBAutoDeletionPeriod
    get() = MBAutoDeletionPeriod(MBAutoDeletionUnit.MINUTE, this)

/**
 * Convert the current [Int] to [MBAutoDeletionPeriod] in houres.
 */
val Int.hours: MBAutoDeletionPeriod
    get() = MBAutoDeletionPeriod(MBAutoDeletionUnit.HOUR, this)

/**
 * Convert the current [Int] to [MBAutoDeletionPeriod] in days.
 */
val Int.days: MBAutoDeletionPeriod
    get() = MBAutoDeletionPeriod(MBAutoDeletionUnit.DAY, this)

/**
 * Convert the current [Int] to [MBAutoDeletionPeriod] in months.
 */
val Int.months: MBAutoDeletionPeriod
    get() = MBAutoDeletionPeriod(MBAutoDeletionUnit.MONTH, this)
