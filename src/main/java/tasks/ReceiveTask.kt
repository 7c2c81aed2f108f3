/*
 * Handles one received push whose kind is chosen by task: 0 stores a device configuration newer
 * than the last one accepted, and any other value handles an emergency alert-off built from the
 * emergency and body maps. doLogic does the work and leaves its results in the fields.
 * getNotificationTag only reads those fields, so if it is called before doLogic, or after a push
 * that was rejected, its pair holds nulls. showSilentMessageNotifications decides from the
 * emergency map alone.
 */
package tasks

import android.content.Context
import android.util.Pair
import app.task.BaseTask
import com.google.gson.Gson
import com.dormeren.smartms.MainApplication
import app.callbacks.ActionDispatcher
import app.data.entity.MessageEntity
import app.data.entity.ThreadEntity
import app.di.PreferenceStore
import app.emergency7.constructServiceMessageOff
import com.dormeren.smartms.scheduling.util.W3CDateFormat
import app.media.StringUtil
import com.dormeren.smartms.lib.logger.Logger
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Every method branches on task in the same way: only 0 is special-cased, and any other number
 * takes the alert-off path.
 */
internal class ReceiveTask(context: Context, private val task: Int) :
    BaseTask(context) {

    /**
     * Both JSON fields are set only when a newer configuration is accepted, and then in the same
     * step; an ignored or malformed push leaves them as they were.
     */
    private var deviceConfigurationJson: String? = null
    private var configurationJson: String? = null

    // Filled in by the alert-off callback
    var alertOffMessage: MessageEntity? = null
    var alertOffThread: ThreadEntity? = null

    /**
     * Returns a code paired with two payloads: 342 with the device and configuration JSON for task
     * 0, otherwise 30 with the alert-off message and thread, whatever those currently hold.
     */
    override fun getNotificationTag(): Pair<Int, Pair<*, *>> {
            return when (task) {
                0 -> {
                    // device configuration
                    Pair(
                        342,
                        Pair(
                            deviceConfigurationJson,
                            configurationJson
                        )
                    )
                }
                else -> {
                    // emergency alert off
                    Pair(
                        30,
                        Pair(
                            alertOffMessage,
                            alertOffThread
                        )
                    )
                }
            }

        }

    /**
     * This is never true for task 0. For the alert-off task it is true only when both map values
     * equal the string "false"; a missing key, or a Boolean false, compares unequal and yields
     * false.
     */
    override fun showSilentMessageNotifications(emergencyMap: Map<String, Any?>): Boolean {
        if (task == 0) {
            return false
        }
        return (emergencyMap["messageswaiting"] == "false") && (emergencyMap["iswebchatactive"] == "false")
    }

    override suspend fun doLogic(
        emergencyMap: Map<String, Any?>?,
        bodyMap: Map<String, Any?>?
    ) {
        when (task) {
            0 ->
                if (bodyMap == null) {
                    Logger.w(
                        Pair.create("DeviceConfigurationReceiveTask", "doLogic"),
                        "SIP_Device_Configuration",
                        "bodyMap is null!"
                    )
                } else {
                    val lastTimestamp = PreferenceStore.getPreferences(context).getLong(
                        0L,
                        "DeviceConfigurationTimestamp"
                    )
                    val deviceConfigurationTimestamp = bodyMap["DeviceConfigurationTimestamp"]
                    if (deviceConfigurationTimestamp == null) {
                        Logger.w(
                            Pair.create("DeviceConfigurationReceiveTask", "doLogic"),
                            "SIP_Device_Configuration",
                            "missing deviceConfigTimestamp field"
                        )
                    } else {
                        // Only a Double passes; an Int, a Long or a numeric string is logged as a
                        // wrong format and the push is dropped.
                        if (deviceConfigurationTimestamp !is Double) {
                            Logger.w(
                                Pair.create("DeviceConfigurationReceiveTask", "doLogic"),
                                "SIP_Device_Configuration",
                                "wrong deviceConfigTimestamp format"
                            )
                        } else {
                            // Equal timestamps are rejected as well as older ones, so the same
                            // push delivered twice is applied only once; with 100 stored, 100.0 is
                            // ignored and 100.5 is accepted.
                            if (deviceConfigurationTimestamp.toDouble() <= lastTimestamp) {
                                Logger.w(
                                    Pair.create("DeviceConfigurationReceiveTask", "doLogic"),
                                    "SIP_Device_Configuration",
                                    "ignore DeviceConfiguration received : old deviceConfigurationTimestamp received !"
                                )
                            } else {
                                // The timestamp is stored truncated to a Long: accepting 100.9
                                // stores 100, so a later push carrying 100.5 still passes the
                                // check above. It is written before the JSON, so it advances even
                                // if the serialising below throws.
                                PreferenceStore.getPreferences(context)
                                    .putLong(
                                        "DeviceConfigurationTimestamp",
                                        deviceConfigurationTimestamp.toDouble().toLong()
                                    )
                                val mapper = Gson()
                                // Gson writes a missing Device entry as the text null, and that
                                // text is stored and kept in the field like any other JSON; the
                                // same holds for Configuration below.
                                deviceConfigurationJson = mapper.toJson(bodyMap["Device"])
                                PreferenceStore.getPreferences(context)
                                    .putString("DeviceJsonContent", deviceConfigurationJson)
                                configurationJson = mapper.toJson(bodyMap["Configuration"])
                                PreferenceStore.getPreferences(context)
                                    .putString("ConfigurationJsonContent", configurationJson)
                                Logger.d(
                                    Pair.create("DeviceConfigurationReceiveTask", "execute"),
                                    "SIP_Device_Configuration",
                                    "deviceJsonContent $deviceConfigurationJson"
                                )
                                Logger.d(
                                    Pair.create("DeviceConfigurationReceiveTask", "execute"),
                                    "SIP_Device_Configuration",
                                    "configurationJsonContent $configurationJson"
                                )
                            }
                        }
                    }
                }
            else -> {
                // emergency alert off
                val messageTypeValue = emergencyMap?.get("messagetype") as String?
                val serviceMessageTypeValue =
                    emergencyMap?.get("servicemessagetype") as String?
                val messageReceptionTimeValue =
                    emergencyMap?.get("messagereceptiontime") as String?
                val fromValue = emergencyMap?.get("swfrom") as String?
                Logger.d(
                    Pair.create("EmergencyAlertOffReceiveTask", "doLogic"),
                    "EMERGENCY",
                    "MessageType : $messageTypeValue"
                )
                Logger.d(
                    Pair.create("EmergencyAlertOffReceiveTask", "doLogic"),
                    "EMERGENCY",
                    "ServiceMessageType : $serviceMessageTypeValue"
                )
                Logger.d(
                    Pair.create("EmergencyAlertOffReceiveTask", "doLogic"),
                    "EMERGENCY",
                    "messageReceptionTime : $messageReceptionTimeValue"
                )
                val dateFormat: DateFormat = W3CDateFormat()
                // Falls back to the current time when the reception time is missing or unparsable
                val messageReceptionTime: Date = try {
                    messageReceptionTimeValue?.let { dateFormat.parse(it) } ?: Date()
                } catch (ex: Exception) {
                    Date()
                }
                // The as String? casts throw ClassCastException when a key holds another type,
                // such as a number, while a missing key or a null map gives null.
                val groupId = bodyMap?.get("GroupId") as String?
                val alertTypeValue =
                    if (bodyMap != null && bodyMap.containsKey("AlertType")) bodyMap["AlertType"] as String? else null
                Logger.d(
                    Pair.create("EmergencyAlertOffReceiveTask", "doLogic"),
                    "EMERGENCY",
                    "alertType : $alertTypeValue"
                )
                // When the group id is blank nothing is constructed and the task ends after the
                // error log. Otherwise swfrom must be present, since the !! below throws on null;
                // an address like u1@srv yields u1, and one without @ is used whole.
                if (StringUtil.isBlank(groupId)) {
                    Logger.e(
                        Pair.create("EmergencyAlertOffReceiveTask", "doLogic"),
                        "EMERGENCY",
                        "Received mGroupId is null!"
                    )
                } else {
                    // The sender identifier is the part before the '@'
                    val id = fromValue!!.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                    val callback = ActionDispatcher(this, 11)
                    Logger.d(
                        Pair.create("EmergencySync", "constructServiceMessageOff"),
                        "EMERGENCY",
                        "init construct emergency message off"
                    )
                    val scope = MainApplication.mMainApplicationCoroutineScope
                    // async followed at once by await runs the construction on the IO dispatcher
                    // and suspends doLogic until it finishes, rethrowing any failure here. Because
                    // the job belongs to the application-wide scope, cancelling doLogic stops only
                    // the wait, not the construction.
                    scope.async(Dispatchers.IO) {
                        groupId.constructServiceMessageOff(
                            { thread, message -> callback(thread, message) },
                            messageReceptionTime,
                            id,
                            null,
                            true
                        )
                    }.await()
                }
            }
        }
    }
}
