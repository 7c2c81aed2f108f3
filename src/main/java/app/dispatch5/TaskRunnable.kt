/*
 * A single Runnable picks one of five jobs by kind and casts first, second and third to the types
 * that job expects. Kind 0 serializes the stored preferences to JSON in a secured file and builds
 * a content URI for it. It then adds URIs from an optional callback and posts them to the
 * uploader's handler. Kind 3 replaces the SCO state receiver and starts Bluetooth SCO audio. Kind
 * 19 reports a finished message and notifies global and per-message observers. Kinds 26 and 27
 * store a string preference or cache a memory file, and any other kind does nothing.
 */
package app.dispatch5

import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.MemoryFile
import android.util.Pair
import app.di.PreferenceStore
import app.json.JsonSerializer
import app.media.FileUtils
import app.media.CommonUtil
import app.media.WakeLockManager
import app.media.StringUtil
import app.messaging3.MessagingManager
import app.provider.ContentProviderHelper
import app.provider.MemoryFileCache
import app.receiver.BluetoothManager2
import app.receiver.MultiEventReceiver
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback
import com.dormeren.smartms.lib.core.api.messaging.IConversationObservable
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException

/**
 * Runs one of several small tasks, selected by [kind], on the captured values.
 */
class TaskRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
    @JvmField val third: Any?
) : Runnable {

    /**
     * Each branch casts the captured values to fixed types, so building this with values that do
     * not match the kind throws ClassCastException when the task runs.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val task = first as AttachmentUploader
                val context = second as Context
                val callback = third as STWLoggerHelper.Callback<Any?>?
                val preferences = PreferenceStore.getPreferences(context)
                val json = JsonSerializer().toJson(preferences.all)
                // The name comes from the SDK context's package name: for package a.b it becomes
                // a.b_core_preferences.json.
                val filename = SdkEnvironment.sdkState.context.packageName + "_core_preferences.json"
                val binDirectory = AppStorage.getDebugToolsDir() + File.separator + filename
                FileUtils.createFileIfNotExist(binDirectory)
                // uris stays null unless the secure file exists or the callback returns URIs, so
                // the handler may receive a null list.
                var uris: MutableList<Uri>? = null
                try {
                    val secureFileStorage = SecureFileStorage()
                    secureFileStorage.write(json, binDirectory, false)
                    val secureFile = SecureFile.createSecureFile(binDirectory)
                    if (secureFile != null && secureFile.exists()) {
                        val contentUri = Uri.Builder()
                            .scheme("content")
                            .authority(ContentProviderHelper.authority)
                            .appendPath("prefs")
                            .appendPath(filename)
                            .build()
                        uris = ArrayList()
                        uris.add(contentUri)
                    }
                } catch (e: IOException) {
                    // ignore
                } catch (e: GeneralSecurityException) {
                    // ignore
                }
                // An IOException or GeneralSecurityException above leaves uris null, but URIs from
                // the callback are still collected here.
                if (callback != null) {
                    // doInBackground is called on this thread, and its URIs are appended after the
                    // preferences URI.
                    val extraUris = callback.doInBackground() as List<Uri>?
                    if (extraUris != null) {
                        if (uris == null) {
                            uris = ArrayList()
                        }
                        uris.addAll(extraUris)
                    }
                }
                val handler = task.handler
                if (handler != null) {
                    // The callback and the URI list travel together as one Pair, so the handler
                    // can hand the URIs back to the same callback.
                    handler.obtainMessage(3, Pair.create(callback, uris)).sendToTarget()
                }
            }
            3 -> {
                val bluetoothManager = first as BluetoothManager2
                Logger.i(Pair.create("BluetoothManager", "setModeBlueToothSco"), "BLUETOOTH", "handler startBluetoothSco after 500  millis")
                val bluetoothReceiver = bluetoothManager.scoReceiver
                // Any earlier SCO receiver is unregistered and cleared first, so repeated runs do
                // not leave older receivers registered.
                if (bluetoothReceiver != null) {
                    SdkEnvironment.sdkState.context.unregisterReceiver(bluetoothReceiver)
                    bluetoothManager.scoReceiver = null
                }
                val context = second as Context
                val audioManager = third as AudioManager
                val bluetoothReceiver2 = WakeLockManager(bluetoothManager, context, false)
                Logger.i(Pair.create("BluetoothScoStateReceiver", "registerBluetoothScoStateReceiver"), "BLUETOOTH", "do Register receiver")
                // The listener is assigned on MultiEventReceiver itself, not on the new instance,
                // and this happens before that instance is registered.
                MultiEventReceiver.listener = bluetoothReceiver2
                val InteractionIntentFilter = IntentFilter()
                InteractionIntentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                val bluetoothReceiver3 = MultiEventReceiver(0)
                CommonUtil.registerBroadcastReceiver(SdkEnvironment.sdkState.context, bluetoothReceiver3, InteractionIntentFilter, false)
                // Keeping the new receiver in scoReceiver lets the next run of this branch
                // unregister it.
                bluetoothManager.scoReceiver = bluetoothReceiver3
                // SCO is started only after the receiver is registered for SCO audio state
                // updates.
                audioManager.startBluetoothSco()
            }
            19 -> {
                val completionCallback = first as CompletionCallback
                val threadItem = second as ThreadItem
                val message = third as MgmMessage
                // The completion callback always runs, but for hidden messages no observer is
                // notified.
                completionCallback.onCompletion(threadItem, message)
                if (!message.isHidden) {
                    val conversationDispatcher = MessagingManager
                    val threadId = threadItem.id
                    val messageId = message.id
                    // The global listener is told only when both ids are non-empty, while
                    // per-message observers are looked up regardless.
                    if (!StringUtil.isAnyEmpty(threadId, messageId)) {
                        val globalObserver = conversationDispatcher.listener
                        globalObserver?.onMessageSendingInProgress(threadId, messageId)
                    }
                    // A null observer set skips per-observer notification.
                    val observers = conversationDispatcher.getObservers(threadId, messageId) as Set<IConversationObservable>?
                    if (observers != null) {
                        for (observable in observers) {
                            observable.onMessageSendingInProgress(threadId, messageId)
                        }
                    }
                }
            }
            26 -> {
                val preferenceStore = first as PreferenceStore
                val strKey = second as String?
                val strValue = third as String?
                preferenceStore.putStringLocked(strKey, strValue)
            }
            27 -> {
                val strKey = second as String
                val file = third as MemoryFile
                // Only second and third are used here; first is ignored for this kind.
                MemoryFileCache.cacheFile(strKey, file)
            }
        }
    }
}
