/*
 * Downloads a URL's body into a file written through SecureFileStorage, and separately turns a
 * participant-list event into recipients that complete a deferred result. The constructor's three
 * untyped values are cast differently on each path: execute reads holder as a BaseHttpStack,
 * payload as a UrlProvider and argument as a file path, while onEvent reads them as a
 * CompletableDeferred, an IntArray of states and an STWVCall. flag is passed to openConnection in
 * execute and gates the inter-as-group filter in onEvent. Each instance therefore suits only the
 * path whose casts match the values it was built with.
 */
package app.download

import kotlinx.coroutines.CompletableDeferred
import android.util.Pair
import app.media.FileUtils
import app.media.StringUtil
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantListUpdated
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import net.gotev.uploadservice.http.HttpConnection
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException

class DownloadTask(val flag: Boolean, val holder: Any?, val payload: Any?, val argument: Any?) : Task, STWEventListener<STWEvent> {
    
    /**
     * Returns null when payload is null or the URL is blank, and otherwise a Pair of the
     * HttpResult and a state code. The state starts at 1, becomes 5 after a successful write and 4
     * after a read or write failure. The result type is 17 for success, 18 for a rejected status
     * code and 19 for a failure.
     */
    override fun execute():Any? {
        val first = argument as String?
        val third = holder as BaseHttpStack
        var connection:HttpConnection? = null
        var state = 1
        val urlProvider = (payload as UrlProvider?) ?: return null
        val logSource = Pair.create("BaseHttpRequest", "executeHttpDownload")
        var it = HttpResult()
        try {
            var sdk = urlProvider.getUrl()
            if(StringUtil.isBlank(sdk)){
                return null
            }
            // The GET request is opened with flag passed straight through.
            connection = third.openConnection("GET", sdk, flag)
            Logger.d(logSource, "NETWORK|HTTP", "[localFileSize : 0, range : 0]")
            // No headers and no range are sent, so the logged values of 0 are fixed text.
            connection.setHeaders(null,false,0)
            // Despite its name, this holds the HTTP status code.
            var localFileSize = connection.serverResponseCode
            Logger.d(logSource, "NETWORK|HTTP", "responseCode : $localFileSize")
            // 206 is accepted alongside 200. A status of 404, for example, gives type 18 and
            // leaves the state at 1.
            if (localFileSize != 200 && localFileSize != 206) {
                it.type = 18
                Logger.i(logSource, "NETWORK|HTTP", "----> Download transaction failed")
            } else {
                sdk = connection.contentType
                val fileSize = connection.contentLength
                val file: File = FileUtils.getFile(first)
                Logger.d(logSource, "NETWORK|HTTP", "Download file | Content-Length=$fileSize, Content-Type=$sdk")
                // data holds the Content-Length on success and is overwritten with the exception
                // message on failure.
                it.data = fileSize

                try {
                    val responseStream: InputStream? = connection.serverResponseBodyStream
                    // The whole body is buffered in memory before anything is written. A
                    // 10000-byte body, for example, arrives as reads of 4096, 4096 and 1808 bytes,
                    // and the loop stops once read returns -1.
                    responseStream.use { _ ->
                        ByteArrayOutputStream().use { byteArrayOutputStream ->
                            BufferedInputStream(responseStream).use { bufferedInputStream ->
                                val bytes = ByteArray(4096)

                                var read: Int
                                while (bufferedInputStream.read(bytes, 0, 4096).also { read = it } > 0) {
                                    byteArrayOutputStream.write(bytes, 0, read)
                                    byteArrayOutputStream.flush()
                                }

                                try {
                                    // The buffered bytes are handed to writeStream as a stream,
                                    // targeting the path of the file that FileUtils resolved from
                                    // argument.
                                    ByteArrayInputStream(byteArrayOutputStream.toByteArray()).use { inputStream ->
                                        val appId = AppStorage.dottedAppId
                                        var sec = SecureFileStorage()
                                        sec.writeStream(
                                            SdkEnvironment.sdkState.context,
                                            inputStream,
                                            file.path,
                                            false
                                        )
                                    }
                                    Logger.i(logSource, "NETWORK|HTTP", "----> Download transaction succeeded")
                                    it.type = 17
                                    state = 5
                                } catch (e: GeneralSecurityException) {
                                    // A GeneralSecurityException from the secure write gives
                                    // type 19 and state 4, with the message stored in data.
                                    Logger.e(
                                        logSource,
                                        e,
                                        "NETWORK|HTTP",
                                        "----> error occurs while downloading transaction"
                                    )
                                    it.type = 19
                                    it.data = e.message
                                    state = 4
                                }
                            }
                        }
                    }
                } catch (e: FileNotFoundException) {
                    // reported by the outer handler like a connection failure
                    throw e
                } catch (e: IOException) {
                    // Read failures other than FileNotFoundException, which is rethrown above,
                    // give type 19 and state 4.
                    Logger.e(
                        logSource,
                        e,
                        "NETWORK|HTTP",
                        "IOException"
                    )
                    it.type = 19
                    it.data = e.message
                    state = 4
                }
            }
        } catch (e: IOException) {
            // This handler catches failures from opening the connection and the rethrown
            // FileNotFoundException. It only logs them, so result fields set so far are kept and
            // the state stays 1.
            STWLoggerHelper.LOGGER.e(
                logSource,
                e,
                "NETWORK|HTTP",
                "IOException when initiating http connection"
            )
        } finally {
            // Disconnect errors are logged and swallowed, so the Pair is still returned.
            if (connection != null) {
                try {
                    connection.disconnect()
                } catch (e: Exception) {
                    Logger.e(logSource, e, "NETWORK|HTTP", "Error when trying to close HttpStack connection")
                }
            }
        }

        return Pair.create(it, state)
    }

    /**
     * The event must be a ParticipantListUpdated, or the cast inside the loop throws.
     */
    override fun onEvent(event: STWEvent) {
        val deferredResult = holder as CompletableDeferred<List<STWRecipientSingle>?>
        val states = payload as IntArray
        val vCall = argument as STWVCall

        val allUnselectedParticipants = mutableListOf<VoipParticipant>()
        (event as ParticipantListUpdated).participantMap.entries.forEach { (key, value) ->
            if ((states.contains(20) ||
                        states.contains(key)) && value != null
            ) {
                allUnselectedParticipants.addAll(
                    value.filter { participant ->
                        participant
                            .identifier != STWAccountManager.getInstance()
                            .getAccountPhoneNumber(MainApplication.context)
                    }
                )
            }
        }

        // The logged size counts participants before the type filter below.
        STWLoggerHelper.LOGGER.d(
            Pair.create("GroupCallRepositoryImp", "requestParticipantsByStateForLargeCall"),
            "VOIP",
            "participants (with the selected states) size = ${allUnselectedParticipants.size}"
        )

        val groupFeatureEnabled = flag


        // Only participants of type 1 become recipients. When flag is true, those the call reports
        // as inter-as-group are also dropped. takeIf yields null only when no participant was
        // collected at all. If two participants were collected and both are type 2, the deferred
        // completes with an empty list rather than null.
        val list: List<STWRecipientSingle>? = allUnselectedParticipants.mapNotNull { participant ->
            if (participant.type == 1 &&
                !(groupFeatureEnabled && vCall.isParticipantFromInterAsGroup(participant.identifier))
            )
                STWRecipientSingle(
                    participant.identifier,
                    participant.fqdn
                )
            else null
        }.takeIf { !allUnselectedParticipants.isEmpty() }
        (deferredResult as CompletableDeferred<List<STWRecipientSingle>?>).complete(list)
    }

}
