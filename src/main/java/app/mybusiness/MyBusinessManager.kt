package app.mybusiness

import android.content.Context
import android.util.Pair
import app.media.FileUtils
import app.media.StringUtil
import app.timer.TaskExecutor
import com.dormeren.smartms.lib.core.api.STWServiceListener
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessFeatureAllowChangedListener
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import core.SdkEnvironment
import app.storage2.AppStorage
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The My Business (process engine) manager: one instance, holding the service listener of the My
 * Business foreground service, the listeners of the server's feature switch, and the process
 * folder and participants helpers that the process tasks share.
 */
class MyBusinessManager private constructor() {

    /** Starts and stops the My Business foreground service (set from the SDK's service config). */
    @JvmField
    var serviceListener: STWServiceListener? = null

    /** Told when the server allows or forbids the My Business feature. */
    @JvmField
    val featureAllowChangedListeners: MutableSet<STWMyBusinessFeatureAllowChangedListener> = CopyOnWriteArraySet()

    /** Stops the My Business geolocation (foreground) service through the service listener. */
    fun stopGeolocation() {
        TaskExecutor.execute(ServiceCommandRunnable(this, SdkEnvironment.sdkState.context, 1))
    }

    /** Deletes the folder of this process (its versions, drafts and attachments). */
    fun deleteProcessFolder(processUUID: String?) {
        if (processUUID == null || StringUtil.isBlank(processUUID)) {
            Logger.w(Pair.create("MyBusinessManager", "deleteProcessFolder"), "MY_BUSINESS_PROCESS", "processUUID is empty!")
            return
        }
        FileUtils.deleteRecursively(SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID)), null)
    }

    companion object {

        @Volatile
        private var instance: MyBusinessManager? = null

        @JvmStatic
        fun getInstance(): MyBusinessManager =
            instance ?: synchronized(this) { instance ?: MyBusinessManager().also { instance = it } }

        /**
         * Splits a process's participants (a JSON array of "number@fqdn" and "group:id" entries)
         * into the participants_phones value ("+number" entries, space-separated) and the
         * participants_group_ids value (group ids, comma-separated), as the process table stores
         * them.
         */
        @JvmStatic
        fun splitParticipants(participants: String?): Pair<String, String> {
            val phones = ArrayList<String>()
            val groupIds = ArrayList<String>()
            if (participants != null && !StringUtil.isBlank(participants)) {
                try {
                    val array = JSONArray(participants)
                    for (i in 0 until array.length()) {
                        val id = array.getString(i)
                        if (id.startsWith("group:")) {
                            groupIds.add(id.replace("group:", ""))
                        } else {
                            val at = id.indexOf("@")
                            phones.add("+" + if (at >= 0) id.substring(0, at) else id)
                        }
                    }
                } catch (e: JSONException) {
                    Logger.w(Pair.create("MyBusinessManager", "splitParticipants"), "MY_BUSINESS_PROCESS", "participants is not a JSON array")
                }
            }
            return Pair.create(phones.joinToString(" "), groupIds.joinToString(", "))
        }
    }
}
