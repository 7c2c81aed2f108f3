@file:JvmName("OperationalStatusUpdateLauncher")

package app.settings2

import app.operationalstatus.onOperationalStatusUpdated
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs onOperationalStatusUpdated(operationalStatusId, isNotify) in the application scope on the
 * IO dispatcher (it writes the database, as the operational status SIP answer does): the
 * coroutine CugSettingsFrequentTask launches for every processed frequent settings message, with
 * isNotify true only when the message carried an operational status.
 */
fun launchOperationalStatusUpdate(operationalStatusId: Int, isNotify: Boolean) {
    SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
        onOperationalStatusUpdated(operationalStatusId, isNotify)
    }
}
