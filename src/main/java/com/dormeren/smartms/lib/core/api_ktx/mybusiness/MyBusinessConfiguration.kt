/*
 * Groups defaults for the business module: upload notification settings, auto-deletion, process
 * auto-save and the recent-template limit.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod

data class MyBusinessConfiguration @JvmOverloads constructor(
    val uploadServiceNotificationConfig: MBUploadServiceNotificationConfig? = null,
    val defaultAutoDeletionEnabled: Boolean = false,
    val defaultAutoDeletionPeriod: MBAutoDeletionPeriod = MBAutoDeletionPeriod(0, 0),
    val defaultProcessAutoSave: Boolean = false,
    val defaultMaxNumberOfRecentUsedTemplate: Int = 6,
)
