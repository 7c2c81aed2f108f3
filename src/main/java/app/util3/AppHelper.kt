/*
 * Acts as one helper behind several callback interfaces: file reading and writing, SRTP and SRTCP
 * key lookup for calls, starting and stopping the main service, and scheduling an alarm for a
 * broadcast receiver. The two key methods first check the global repository and preferences, then
 * ask Agent for key material and load it into the caller's SrtpKey. File methods screen arguments
 * with checkIfNull and then return null, return nothing, or log through ErrorLogger instead of
 * failing. A shared instance is built lazily by getInstance, and setAlarm and cancelAlarm must
 * build matching PendingIntents so that a cancel finds the alarm that was set.
 */
package app.util3

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.media.MediaDataSource
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.SpannableString
import android.util.Pair
import app.di.PreferenceStore
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import app.kms.KmsManager
import app.main.ServiceManager2
import app.template.download.TaskExecutor
import app.util.CallStateMarker
import app.util.CommonUtil
import com.dormeren.mikeysakke.Agent
import com.dormeren.smartms.lib.core.api.STWServiceListener
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.receiver.ProcessAutoRemoveReceiver
import com.dormeren.smartms.lib.core.service.receiver.TimeChangeReceiver
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.file.IOFileStrategy
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.lib.template.serialization.ValidatingObjectInputStream
import com.dormeren.smartms.lib.template.serialization.ValidatorClassNameMatcher
import com.dormeren.smartms.service.SmartMsMainService
import com.dormeren.smartms.voip.call.SrtpKey
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer
import java.util.LinkedHashSet
import logging.ErrorLogger
import kms.RepositoryFactory

open class AppHelper() :
    CallStateMarker,
    SrtpKey.StoreInterface,
    STWServiceListener,
    IOFileStrategy
{

    // Supplies no custom media source and always returns null.
    override fun getMediaDataSource(context: Context?, uri: Uri?, size: Long): MediaDataSource? {
        return null
    }

    // Builds a new retriever bound to the file path; the caller owns it and should release it when
    // finished.
    override fun getMediaMetaDataRetriever(path: String?, size: Long): MediaMetadataRetriever? {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(path)
        return retriever
    }

    override fun getNotification(context: Context?): Pair<Notification, Int>? {
        return null
    }

    override fun getRootDirectoryPath(context: Context?): String? {
        return null
    }

    // Returns true only when the KMS feature is allowed, at least one call type is on (one-to-one
    // or ad hoc in preferences, prearranged or channel in the repository),
    // KmsManager.serviceStarted is set, and key generation does not throw; every other path logs
    // the reason and returns false.
    override fun getSrtcpKeyByMki(mki: ByteBuffer, key: SrtpKey): Boolean {
        var res = false
        val session = RepositoryFactory.getGlobalRepository()
        val ctxt = session.context as Context
        if (KmsManager.isKmsFeatureAllowed(ctxt) && (PreferenceStore.getPreferences(ctxt).getBoolean("EnabledOneToOneCall", false) || session.isPrearrangedCallEnabled() || PreferenceStore.getPreferences(
                ctxt
            ).getBoolean("EnabledAdhocCall", false) || session.isChannelCallEnabled())
        ) {
            if (KmsManager.serviceStarted) {
                // The three shared KmsManager collections are cleared before they are passed to
                // Agent, so no values from an earlier call carry over.
                KmsManager.mCsk.clear()
                KmsManager.mCskId.clear()
                KmsManager.mCskRand.clear()
                try {
                    Agent.generateSrtcpMasterKeyAndSalt(
                        KmsManager.mCsk, KmsManager.mCskId, KmsManager.mCskRand
                    ).getKeyAndSalt().let { keySalt ->
                        Logger.d(Pair.create("KmsManager", "getSrtcpKeyByMki"), "KMS", "init Key And Mki ")
                        // Capacities are passed as lengths, so the whole key-and-salt buffer and
                        // the whole mki buffer are used, whatever their positions are.
                        key.initKeyAndMki(
                            SrtpKey.Suite.AEAD_AES_128_GCM, keySalt, keySalt.capacity(), mki, mki.capacity()
                        )
                        res = true
                    }
                } catch (e: Exception) {
                    Logger.e(
                        Pair.create("KmsManager", "getSrtcpKeyByMki"),
                        e,
                        "KMS",
                        "Exception when generate SRTCP key! "
                    )
                }
            } else {
                Logger.i(Pair.create("KmsManager", "getSrtcpKeyByMki"), "KMS", "is KMS service not ready !")
            }
        } else {
            Logger.i(
                Pair.create("KmsManager", "getSrtcpKeyByMki"),
                "KMS",
                "kms feature is not allowed (due to KMS or OpenId feature missing)"
            )
        }
        return res
    }

    // Unlike the SRTCP path, the key is derived from a GMK that Agent looks up by mki; if no GMK
    // is found, a warning is logged and false is returned.
    override fun getSrtpKeyByMki(mki: ByteBuffer, key: SrtpKey): Boolean {
        var res = false
        val session = RepositoryFactory.getGlobalRepository()
        val ctxt = session.context as Context
        if (KmsManager.isKmsFeatureAllowed(ctxt) && (PreferenceStore.getPreferences(ctxt).getBoolean("EnabledOneToOneCall", false) || session.isPrearrangedCallEnabled() || PreferenceStore.getPreferences(
                ctxt
            ).getBoolean("EnabledAdhocCall", false) || session.isChannelCallEnabled())
        ) {
            if (KmsManager.serviceStarted) {
                Agent.getGmk(mki)?.let { keyData ->
                    try {
                        // Key material and its random part both come from the found GMK, and the
                        // mki is passed in as well, so each mki yields its own SRTP master key and
                        // salt.
                        Agent.generateSrtpMasterKeyAndSalt(keyData.getKey(), mki, keyData.getKeyRand())
                            .getKeyAndSalt().let { keySalt ->
                                Logger.d(Pair.create("KmsManager", "getSrtpKeyByMki"), "KMS", "init Key And Mki ")
                                key.initKeyAndMki(
                                    SrtpKey.Suite.AEAD_AES_128_GCM,
                                    keySalt,
                                    keySalt.capacity(),
                                    mki,
                                    mki.capacity()
                                )
                                res = true
                            }
                    } catch (e: Exception) {
                        Logger.e(
                            Pair.create("KmsManager", "getSrtpKeyByMki"),
                            e,
                            "KMS",
                            "Exception when generate SRTP key! "
                        )
                    }
                } ?: Logger.w(Pair.create("KmsManager", "getSrtpKeyByMki"), "KMS", "No GMK found for MKI ")
            } else {
                Logger.i(Pair.create("KmsManager", "getSrtpKeyByMki"), "KMS", "is KMS service not ready !")
            }
        } else {
            Logger.i(
                Pair.create("KmsManager", "getSrtpKeyByMki"),
                "KMS",
                "kms feature is not allowed (due to KMS or OpenId feature missing)"
            )
        }
        return res
    }

    // reader
    @Throws(FileNotFoundException::class)
    override fun read(pathName: String?): InputStream? {
        // A null path gives null rather than an exception, but a path to a missing file still
        // throws FileNotFoundException.
        if (checkIfNull(pathName))
            return null
        return FileInputStream(pathName!!)
    }

    @Throws(IOException::class)
    override fun readAsByteArray(pathName: String?): ByteArrayInputStream? {
        // Reads as many bytes as available() reports, in one read, and closes the file stream. An
        // empty file gives a zero-length array and read returns 0, so an empty stream is returned
        // instead of null.
        read(pathName)?.use {
            val bytes = ByteArray(it.available())
            if (it.read(bytes) >= 0) {
                val stream: InputStream = ByteArrayInputStream(bytes)
                return stream as ByteArrayInputStream
            }
        }
        return null
    }

    // Returns null for a null path, an empty string when the file is empty or an IOException is
    // caught and logged, and otherwise the bytes decoded with the platform default charset.
    override fun readContent(pathName: String?): String? {
        if (checkIfNull(pathName))
            return null
        var result: String? = ""
        val path = SpannableString(pathName!!).toString()
        try {
            FileInputStream(path).use {
                val data = ByteArray(it.available())
                // The test here is > 0, unlike >= 0 in readAsByteArray, so an empty file leaves
                // the result as "".
                if (it.read(data) > 0) {
                    result = String(data)
                }
            }
        } catch (e: IOException) {
            ErrorLogger.logReadFault()
        }
        return result
    }

    // Opens pathName through openFileInput, so it names a file in the app's private files
    // directory and not a full path. When a matcher is given it is installed as the validator
    // before any object is read; IO and class-lookup failures are logged and give null.
    override fun readObject(
        ctxt: Context?,
        pathName: String?,
        matcher: ValidatorClassNameMatcher?
    ): Any? {
        if (checkIfNull(pathName))
            return null
        try {
            ctxt!!.openFileInput(pathName).use { readFile ->
                val objectInputStream = ValidatingObjectInputStream(readFile).apply {
                    matcher?.let { validator(it) }
                }
                // Both streams are closed whether reading succeeds or throws.
                return objectInputStream.use { it.readObject() }
            }
        } catch (ioe: IOException) {
            ioe.toString()
            ErrorLogger.logFault()
        } catch (ce: ClassNotFoundException) {
            ce.toString()
            ErrorLogger.logFault()
        }
        return null
    }

    // Returns the text unchanged.
    override fun readString(text: String?): String? = text

    // writer
    @Throws(IOException::class)
    override fun write(stream: InputStream?, pathName: String?, append: Boolean) {
        if (checkIfNull(stream, pathName))
            return
        FileOutputStream(pathName, append).use { output ->
            val buffer = ByteArray(8192)
            var bytesRead: Int
            while (-1 != (stream!!.read(buffer).apply { bytesRead = this })) {
                output.write(buffer, 0, bytesRead)
            }
        }
    }

    // Creates the file through SecureFile and makes sure its parent directory exists, then
    // serialises fileContent through openFileOutput in MODE_PRIVATE. IOExceptions are logged and
    // are not thrown to the caller.
    override fun writeObject(
        ctxt: Context?,
        fileContent: Any?,
        pathName: String?
    ) {
        if (checkIfNull(fileContent, pathName))
            return
        fileContent?.apply {
            var fos: FileOutputStream? = null
            var oos: ObjectOutputStream? = null
            try {
                val file = SecureFile.createSecureFile(pathName!!)
                    ?: throw IOException("Directory not found")
                val parent: File? = file.parentFile
                // mkdirs returns false when the directory already exists, so the isDirectory check
                // keeps an existing directory from counting as a failure.
                if (parent != null && !parent.mkdirs() && !parent.isDirectory) {
                    throw IOException("Destination '$parent' directory cannot be created")
                }
                fos = ctxt!!.openFileOutput(pathName, Context.MODE_PRIVATE)
                oos = ObjectOutputStream(fos)
                oos.writeObject(fileContent)
            } catch (e: IOException) {
                ErrorLogger.logFault()
            } finally {
                // Each close has its own try, so an error closing one stream does not stop the
                // other close.
                try {
                    fos?.close()
                } catch (ignored: IOException) {
                }
                try {
                    oos?.close()
                } catch (ignored: IOException) {
                }
            }
        }
    }

    override fun writeString(text: String?): String? = text
    // Writes text through a FileWriter after the same SecureFile and parent-directory steps as
    // writeObject; errors are logged, not thrown.
    override fun write(contentString: String?, pathName: String?, append: Boolean) {
        if (checkIfNull(contentString, pathName))
            return
        // Blank content is skipped and the file is left as it is; for example "   " trims to ""
        // and returns before any file is touched.
        if (contentString == null || contentString.trim().isEmpty())
            return
        var fileWriter: FileWriter? = null
        try {
            val file = SecureFile
                .createSecureFile(pathName!!) ?: throw IOException("Directory not found")
            val parent: File? = file.parentFile
            if (parent != null && !parent.mkdirs() && !parent.isDirectory) {
                throw IOException("Destination '$parent' directory cannot be created")
            }
            fileWriter = FileWriter(pathName, append)
            fileWriter.write(contentString)
            fileWriter.close()
        } catch (e: IOException) {
            ErrorLogger.logFault()
        } finally {
            try {
                fileWriter?.close()
            } catch (e: IOException) {
                ErrorLogger.logFault()
            }
        }
    }

    // Wraps the array in a stream and uses the same chunked copy as the stream overload; 20000
    // bytes are written as 8192, 8192 and then 3616.
    @Throws(IOException::class)
    override fun write(bytes: ByteArray?, pathName: String?, append: Boolean) {
        if (checkIfNull(bytes, pathName))
            return
        FileOutputStream(pathName, append).use { output ->
            //convert bytes to stream
            bytes!!.inputStream().use { stream ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (-1 != (stream.read(buffer).apply { bytesRead = this })) {
                    output.write(buffer, 0, bytesRead)
                }
            }
        }
    }

    // Returns a new empty set that keeps insertion order.
    fun construct(): Any = LinkedHashSet<Any?>()

    companion object {

        // Shared instance, created on first use.
        @JvmField
        var instance: AppHelper? = null
        // Synchronized so that concurrent first calls build only one instance; later calls return
        // the stored one.
        @JvmStatic
        @Synchronized
        fun getInstance(): AppHelper = instance ?: AppHelper(0).also {
            instance = it
        }

        // True when nothing is given or any of the values is null.
        @JvmStatic
        fun checkIfNull(vararg any: Any?) =
            any.isEmpty() || any.any { it == null }
    }

    // Registers this helper as the view model's permissions request delegate.
    constructor(baseViewModel: BaseViewModel, activity: Activity): this() {
        baseViewModel.permissionsRequestDelegate = this
    }

    // Used for the shared instance.
    constructor(@Suppress("UNUSED_PARAMETER") variant: Int): this()

    // Does nothing with the event.
    fun onEvent(state: TaskExecutor?) {}


    // Rebuilds a PendingIntent with the same request code, receiver intent and flags as setAlarm,
    // so AlarmManager matches and cancels the alarm set there. The PendingIntent itself is then
    // cancelled, and TimeChangeReceiver is disabled.
    @Synchronized
    fun cancelAlarm(context: Context) {
        Logger.d(
            Pair.create("ProcessAutoRemoveReceiver", "cancelAlarmsIfExists"),
            "MY_BUSINESS_PROCESS",
            " cancel alarm"
        )
        val alarmManager = context
            .getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        PendingIntent.getBroadcast(
            context,
            2304,
            Intent(
                context,
                ProcessAutoRemoveReceiver::class.java
            ),
            flag
        ).also {
            // Both steps are needed: the first removes the scheduled alarm, the second invalidates
            // the PendingIntent so it can no longer be sent.
            alarmManager.cancel(it)
            it.cancel()
        }
        val receiver = ComponentName(
            context,
            TimeChangeReceiver::class.java
        )
        val pm: PackageManager = context.packageManager
        pm.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    // Schedules an RTC wakeup alarm at alarmDateTimeInMilli that broadcasts to
    // ProcessAutoRemoveReceiver, then enables TimeChangeReceiver, which cancelAlarm turns off
    // again.
    @Synchronized
    fun setAlarm(context: Context, alarmDateTimeInMilli: Long) {
        Logger.d(
            Pair.create("ProcessAutoRemoveReceiver", "setAlarm"),
            "MY_BUSINESS|NOTIFICATION_ALARM",
            "schedule alarm"
        )
        val alarmManager = context
            .getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // FLAG_UPDATE_CURRENT reuses and updates any existing PendingIntent with this request
        // code, so calling again replaces the earlier alarm instead of adding a second one.
        PendingIntent.getBroadcast(
            context,
            2304,
            Intent(context, ProcessAutoRemoveReceiver::class.java),
            flag
        ).also {
            // set alarm
            app.media.CommonUtil.setRtcWakeupAlarm(alarmManager, alarmDateTimeInMilli, it)
            val receiver = ComponentName(
                context,
                TimeChangeReceiver::class.java
            )
            val pm: PackageManager = context.packageManager
            // DONT_KILL_APP keeps the app process running while the component's enabled state
            // changes.
            pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }

    // Throws NameNotFoundException when no package with that name is installed.
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature>? {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    // Sends ACTION_START with extra_component set to 1 to the main service; CommonUtil decides
    // whether it starts as a foreground or a normal service.
    override fun startService(ctxt: Context) {
        val intent = Intent(ctxt, SmartMsMainService::class.java).apply {
            action = SmartMsMainService.ACTION_START
            putExtra("extra_component", 1)
        }
        CommonUtil.startForegroundOrNormalService(ctxt, intent)
    }

    override fun stopService(ctxt: Context?) {
        // Stops services through ServiceManager2 with the value 1, the same value this helper
        // sends as extra_component when starting.
        ServiceManager2.stopServices(1)
    }
}
