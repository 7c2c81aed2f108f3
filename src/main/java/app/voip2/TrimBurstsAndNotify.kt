package app.voip2

import android.content.Context
import app.media.FileUtils
import app.storage2.AppStorage
import com.dormeren.smartms.lib.core.api_ktx.call.events.MediaCallEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Supprime les fichiers des bursts au-delà des 30 premiers de la liste et notifie le changement. */
suspend fun trimBurstsAndNotify(context: Context, sessionId: String, sourceId: String) {
    val bursts = withContext(Dispatchers.IO) { retrieveLastBursts(sessionId, context) }
    if (bursts.isEmpty()) return
    // Only entries from index 30 onward lose their files. With 45 bursts, the first 30 in the
    // sorted list are kept and the last 15 are deleted.
    if (bursts.size > 30) {
        for (b in bursts.subList(30, bursts.size)) FileUtils.deleteFileByPath(AppStorage.getInstantReplayRecordingDir() + b.fileName)
    }
    // The event is sent whether or not anything was deleted, but never when the burst list is
    // empty.
    CallManager.dispatchEvent(MediaCallEvent.BurstRecordedChanged(sourceId, sessionId))
}
