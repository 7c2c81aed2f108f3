package com.dormeren.smartms.lib.alfresco.util

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Starts the document browser of the attachment choices' "Alfresco" entry. The repository
 * browser screen of the Alfresco library is not part of this app, so the entry opens the
 * device's document picker (any openable document); the picked document comes back as the
 * activity result, as the system file browser's does.
 */
object AlfrescoIntentUtil {

    /** Request code of [startAlfresco]'s picker; the starting activity's onActivityResult gets it. */
    const val REQUEST_CODE_ALFRESCO_FILE = 1845

    /**
     * The document picker intent. [downloadDirectoryPath] is the app's Alfresco files directory
     * (FileUtil.getAppDataDirectoryPath), where the repository browser kept its downloads; the
     * device's picker is not given a start folder from a file path.
     */
    @JvmStatic
    fun setupIntent(context: Context, downloadDirectoryPath: String?): Intent =
        Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")

    /** Opens the picker from [activity]; its result reaches onActivityResult with [REQUEST_CODE_ALFRESCO_FILE]. */
    @JvmStatic
    fun startAlfresco(activity: Activity, downloadDirectoryPath: String?) {
        activity.startActivityForResult(setupIntent(activity, downloadDirectoryPath), REQUEST_CODE_ALFRESCO_FILE)
    }
}
