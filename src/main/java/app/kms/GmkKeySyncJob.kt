/*
 * Holds two independent suspend jobs over the local database: removeFiles deletes file records for
 * pendingGroups, and syncGmkKeys fills in GMK keys for groups that still lack them. syncGmkKeys
 * asks the DAO for the group ids to update and POSTs them to the /get_gmk endpoint. It parses the
 * reply as an array of GMKGroup and turns each group's IMessage into key material through
 * KmsManager.agent. It then stores the resulting GmkEntity rows and dispatches
 * GmkDataUpdatedEvent. Each step returns early on an empty or unsuccessful result, so nothing is
 * written unless at least one group was processed.
 */
package app.kms

import android.content.Context
import android.util.Pair
import app.async.tasks.DownloadUrlSource
import app.data.entity.GmkEntity
import app.di.PreferenceStore
import app.download.HttpRequestWrapper
import app.download.HttpResult
import app.media.CommonUtil
import com.google.gson.JsonSyntaxException
import com.dormeren.smartms.lib.core.data.sync.item.GMKGroup
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import kms.events.GmkDataUpdatedEvent
import app.json.GsonBuilderHelper
import app.json.JsonSerializer
import app.giphy.util.ContactsUpdater

/**
 * Supprime des fichiers et synchronise avec le KMS les clés GMK des groupes qui n'en ont pas encore.
 *
 * @param context Contexte Android.
 * @param pendingGroups Liste transmise à la suppression des fichiers.
 */
class GmkKeySyncJob(
    private val context: Context,
    private val pendingGroups: ArrayList<Int>? = null,
) {

    /**
     * Passes pendingGroups straight to deleteFiles, so it may be null when the job was built
     * without it; the returned result is only logged, never checked.
     */
    suspend fun removeFiles() {
        val dao = DatabaseProvider.getInstance(context).fileInfoDao()
        val result = dao.deleteFiles(pendingGroups)
        Logger.d(
            Pair.create("FileInfoProvider", "removeFile"),
            "FILE",
            "result of files deletion : $result"
        )
    }

    /**
     * HTTP exceptions and JSON syntax errors are caught and logged here, while other exceptions,
     * such as ones from the database insert or the event dispatch, still reach the caller.
     */
    suspend fun syncGmkKeys() {
        // Étape 1 : lire les contact-group-ids sans GMK depuis la base.
        val gmkDao = DatabaseProvider.getInstance(context).gmkDao()
        val groupIds = gmkDao.getGroupIdsToUpdate()
        // A null or empty list ends the job before any network request is made.
        if (groupIds.isNullOrEmpty()) {
            Logger.i(
                Pair.create("KmsManager", "getGMKMessagesforGroupMembers"),
                "KMS",
                "no gmk groups need to be updated"
            )
            return
        }

        // Étape 2 : appel HTTP.
        var gmkResult: HttpResult? = HttpResult()
        val httpResult = try {
            Logger.d(
                Pair.create("GmkMessageRequest", "execute"),
                "GMKRequest",
                "executeHttpRequest"
            )
            val bodyJsonObject = HashMap<String, Any>()
            // The request body is a JSON object whose Groups key holds the list of group ids read
            // above.
            bodyJsonObject["Groups"] = groupIds
            Logger.d(
                Pair.create("GmkMessageRequest", "execute"),
                "GMKRequest",
                "GmkMessageRequest : bodyJsonObject = ${JsonSerializer().toJson(bodyJsonObject)}"
            )
            val url = ContactsUpdater.getBaseUrl()?.append("/get_gmk")?.toString()
            gmkResult = HttpRequestWrapper(1).performRequest(
                "POST",
                null,
                JsonSerializer().toJson(bodyJsonObject),
                true,
                DownloadUrlSource(url, 6)
            )
            val result = gmkResult?.data?.toString()
            Logger.d(
                Pair.create("GmkMessageRequest", "execute"),
                "GMKRequest",
                "http request executed httpResult: $gmkResult"
            )
            Logger.d(
                Pair.create("GmkMessageRequest", "execute"),
                "GMKRequest",
                "http request executed result: $result"
            )
            // Sans réponse, le résultat est marqué en erreur.
            gmkResult ?: HttpResult().also { it.type = 19 }
        } catch (e: Exception) {
            Logger.e(
                Pair.create("GmkMessageRequest", "execute"),
                e,
                "GMKRequest",
                "Error"
            )
            (gmkResult ?: HttpResult()).also { it.type = 19 }
        }

        Logger.i(
            Pair.create("KmsManager", "getGMKMessageHttpRequest"),
            "KMS",
            "send GMK Message HTTP request for ${groupIds.size} group(s) "
        )

        // Only a result of type 17 goes on; any other type, including the 19 set in both failure
        // paths, ends the job without touching the database.
        if (httpResult.type != 17) return

        Logger.d(
            Pair.create("KmsManager", "getGMKMessageHttpRequest"),
            "KMS",
            "Success to get GMK of groups"
        )

        // Étape 3 : parser la réponse.
        val data = httpResult.data
        // An empty body is handled like a missing one, since there would be nothing to parse or
        // store.
        if (data == null || data.toString().isEmpty()) {
            Logger.d(
                Pair.create("KmsManager", "getGMKMessagesforGroupMembers"),
                "KMS",
                "dat is null or empty"
            )
            return
        }
        val resultToParse = data.toString()
        Logger.d(
            Pair.create("KmsManager", "getGMKMessagesforGroupMembers"),
            "KMS",
            "resultToParse = $resultToParse"
        )

        // Étape 4 : déchiffrer les IMessages et persister les résultats en base.
        try {
            val gson = GsonBuilderHelper().create()
            // Expects the whole body to be a JSON array of GMKGroup objects; a null or empty array
            // ends the job with a warning and no write.
            val gmkGroups = gson.fromJson(Array<GMKGroup>::class.java, resultToParse)
            if (gmkGroups.isNullOrEmpty()) {
                Logger.w(
                    Pair.create("KmsManager", "getGMKMessagesforGroupMembers"),
                    "KMS",
                    "GMKGroups result received is null or empty !"
                )
                return
            }
            val entities = mutableListOf<GmkEntity>()
            // The stored identity value, or null if none was saved, is passed unchanged to every
            // processIMessage call.
            val usedPwd = PreferenceStore.getPreferences(context)
                .getString("mikeysakke_gms_identity", null)
            // If KmsManager.agent is null, processedData is null and nothing is stored or
            // dispatched. Each group is handled on its own: one whose IMessage fails is logged and
            // dropped by mapNotNull, so three groups with one failure give two entities.
            val processedData = KmsManager.agent?.let { agent ->
                gmkGroups.mapNotNull { group ->
                    try {
                        val pjsuaConstantes = agent.processIMessage(
                            group.gmkIMessage,
                            usedPwd
                        )
                        // The binary key, key id, rand and csb id are stored as Base64 strings,
                        // next to the original IMessage and the CUG timestamp.
                        GmkEntity(
                            groupId = group.groupId,
                            kmsCugTimestamp = group.cugTimestamp,
                            gmkIMessage = group.gmkIMessage,
                            gmkValue = CommonUtil.encodeBufferToBase64(pjsuaConstantes.key),
                            gmkId = CommonUtil.encodeBufferToBase64(pjsuaConstantes.keyId),
                            gmkRand = CommonUtil.encodeBufferToBase64(pjsuaConstantes.keyRand),
                            csbId = CommonUtil.encodeBufferToBase64(pjsuaConstantes.csbId),
                        )
                    } catch (e: Exception) {
                        Logger.e(
                            Pair.create("KmsManager", "getGMKMessagesforGroupMembers"),
                            e,
                            "KMS",
                            "Error when parse GMKGroups!"
                        )
                        null
                    }
                }
            }

            processedData?.let { entities.addAll(it) }

            if (entities.isNotEmpty()) {
                // The insert goes through the SDK-wide context rather than the context given to
                // this job.
                val appContext = SdkEnvironment.sdkState.context
                DatabaseProvider.getInstance(appContext)
                    .gmkDao().insertAll(entities)

                // Étape 5 : notifier les listeners avec les ids effectivement persistés.
                val savedIds = entities.map { it.groupId }
                // The event carries a copy of the ids, so groups missing from the reply or dropped
                // after a failed IMessage are not reported.
                KmsManager.dispatchEvent(GmkDataUpdatedEvent(ArrayList(savedIds)))
            }
        } catch (e: JsonSyntaxException) {
            // Only JSON syntax errors land here; per-group processing errors were already caught
            // inside the mapping.
            Logger.e(
                Pair.create("KmsManager", "getGMKMessagesforGroupMembers"),
                e,
                "KMS",
                "Error when process IMessage!"
            )
        }
    }
}
