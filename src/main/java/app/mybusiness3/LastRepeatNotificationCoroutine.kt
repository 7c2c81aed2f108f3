/*
 * Chooses how to show the last repeat of a process: as an in-app alert or as a system
 * notification. Whenever that alert is shown or no display is needed, the process is taken off
 * ProcessLastRepeatNotification's list.
 */
package app.mybusiness3

import android.content.Context
import app.util.CommonUtil
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import notification.ProcessLastRepeatNotification

suspend fun processLastRepeatNotification(lastRepeat: Boolean, syncLastRepeatRead: Boolean, context: Context, notificationsEnabled: Boolean, processUuid: String, process: STWProcess) {
               // With lastRepeat true and syncLastRepeatRead false, something is shown. With
               // syncLastRepeatRead true, only the list removal runs.
               if (lastRepeat && !syncLastRepeatRead) {
                    if (CommonUtil.isApplicationInForeground(context) && notificationsEnabled) {
                        // The UUID is removed before the alert, so the in-app path leaves no
                        // pending list entry.
                        ProcessLastRepeatNotification.removeProcessFromList(processUuid)
                        MyBusinessMainManager.showProcessRecurrenceAlert(context, process)
                    } else {
                        // A null label becomes an empty string, and a null lastUpdateDate falls
                        // back to the current time.
                        val lastRepeatProcessNotification = ProcessLastRepeatNotification(
                            processUuid, process.label ?: "",
                            process.lastUpdateDate?.toLong() ?: System.currentTimeMillis(),
                            MyBusinessMainManager.loadTemplateIcon(context, process)
                        )
                        lastRepeatProcessNotification.showNotification(context)
                    }
                } else ProcessLastRepeatNotification.removeProcessFromList(processUuid)
}
