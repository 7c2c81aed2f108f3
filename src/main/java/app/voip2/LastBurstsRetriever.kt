/*
 * Collects the recorded PTT bursts of one call session as STWLastPTTBurst items. It reads each
 * recording file of the session, decrypting it with the shared attachment key, and takes the
 * duration plus start-time and floor-owner tags. Bursts longer than 1000 are kept. Each kept burst
 * gets a resolved contact name when an owner number is tagged, and the list is sorted when it has
 * two or more entries. Missing calls, non-recording call types and empty directories all yield an
 * empty list.
 */
package app.voip2

import android.content.Context
import android.util.Pair
import app.storage2.AppStorage
import app.ui.SecureFileStrategy
import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.file.Tag
import com.dormeren.smartms.voip.file.TagRetriever
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Reads tags from the session's PTT burst files and returns the sorted STWLastPTTBurst list.
 */
suspend fun retrieveLastBursts(sessionId: String, context: Context): List<STWLastPTTBurst> {
    Logger.d(Pair.create("CallManagerKt", "retrieveLastBursts"), "VOIP", "sessionId = $sessionId")
    val call = CallManager.getCallWithId(sessionId) ?: return emptyList()
    // Nothing is returned unless the call type records its bursts (PTT and MONP calls).
    if (!call.handleRecordedBurst()) return emptyList()

    // Files come from the session's directory, but the path opened below is built from the
    // instant-replay directory plus the file name.
    val files = CallManager.retrieveFilesFromDirectory(sessionId)
    if (files.isNullOrEmpty()) return emptyList()

    val result = mutableListOf<STWLastPTTBurst>()
    for (file in files) {
        if (file.exists()) {
            Logger.d(Pair.create("CallManagerKt", "retrieveLastBursts"), "VOIP", "file.path = ${file.path}" + "file.name = ${file.name}")
            val filePath = AppStorage.getInstantReplayRecordingDir() + file.name
            // getInstance loads the attachment key into the shared holder on first use.
            SecureFileStrategy.getInstance(context)
            // This reads the key after getInstance has run, so that the holder is populated; the
            // key can still be null, and that null is passed to TagRetriever.
            val keyBytes = SecureFileStrategy.key?.getData()
            val tagRetriever = TagRetriever(filePath, false, keyBytes)
            val duration = tagRetriever.duration

            val startTime = tagRetriever.getTag(Tag.BURST_START)
            val floorOwnerMsisDn = tagRetriever.getTag(Tag.FLOOR_OWNER_MSISDN)
            val floorOwnerAlias = tagRetriever.getTag(Tag.FLOOR_OWNER_ALIAS)
            val floorOwnerFirstName = tagRetriever.getTag(Tag.FLOOR_OWNER_FIRSTNAME)
            val floorOwnerLastName = tagRetriever.getTag(Tag.FLOOR_OWNER_LASTNAME)

            Logger.d(Pair.create("CallManagerKt", "retrieveLastBursts"), "VOIP", "startTime = $startTime , floorOwnerFN = $floorOwnerFirstName" +
                " , floorOwnerLN = $floorOwnerLastName , alias = $floorOwnerAlias" +
                " , floorInternationalNumber = $floorOwnerMsisDn" + " , duration = $duration")

            // Skip bursts of 1 second or less
            if (duration > 1000) {
                // A missing or unparsable start tag leaves 0. A null tag makes parse throw, and
                // the empty catch absorbs that as well.
                var startTimeValue = 0L
                try {
                    val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH)
                    startTimeValue = dateFormat.parse(startTime)?.time ?: 0L
                } catch (e: Exception) {}

                // A name lookup is made only when the MSISDN tag exists; it runs on the IO
                // dispatcher because it queries contacts.
                val contactName = if (floorOwnerMsisDn != null) {
                    withContext(Dispatchers.IO) {
                        retrieveContactName(context, floorOwnerFirstName, floorOwnerLastName, floorOwnerAlias, floorOwnerMsisDn)
                    }
                } else null

                // Raw name tags and the resolved name are both stored, and the file name lets
                // callers locate or delete the recording later.
                result.add(STWLastPTTBurst(sessionId, startTimeValue, floorOwnerMsisDn,
                    floorOwnerFirstName, floorOwnerLastName, floorOwnerAlias, contactName,
                    duration, file.name))
            }
        } else {
            Logger.d(Pair.create("CallManagerKt", "retrieveLastBursts"), "VOIP", "file = ${file.name} no exist ")
        }
    }
    // Sorting is skipped for zero or one burst, since ordering cannot change.
    if (result.size > 1) {
        result.sortWith(CallTimeComparator(1))
    }
    return result
}
