/*
 * Handles a received message that assigns a conversation admin. It resolves the target thread,
 * reads the admin number and member numbers from the parameters, and passes them with the
 * reception time to b_2.handleAddServiceAssignAdminConversation. doLogic fills threadId,
 * adminMsisdn and msisdns, and getNotificationTag reads them back. getNotificationTag therefore
 * returns data only after a doLogic run that reached the end.
 */
package app.messaging.tasks

import android.content.Context
import android.util.Pair
import app.media.CommonUtil
import com.dormeren.smartms.scheduling.util.W3CDateFormat
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import java.text.DateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import app.task.BaseTask

class AddConversationAdminReceiveTask(mContext: Context) :
	BaseTask(mContext) {
	
	var threadId: String? = null
	var adminMsisdn: String? = null
	var msisdns: ArrayList<String>? = null
	
	/**
	 * Silent notifications are shown only when BaseTask.isValidHeaders accepts the headers.
	 */
	override fun showSilentMessageNotifications(headers: Map<String, Any?>): Boolean = BaseTask.isValidHeaders(headers)
	
	/**
	 * Depending on whether the task processing completed successfully or not, you can update the result data in this method
	 *
	 * @return a pair of new integer value which indicates the result of the task processing plus an object that contains the data
	 */
	override fun getNotificationTag(): Pair<Int, Any?> {
		// The result code is 324 in both branches; only the data differs. An empty msisdns list,
		// which doLogic stores when the Msisdns key is absent, also yields null data.
		if (threadId.isNullOrEmpty() || adminMsisdn.isNullOrEmpty() || msisdns.isNullOrEmpty()) {
			return Pair(
				324,
				null
			)
		}
		return Pair(
			324,
			Pair.create(threadId, Pair.create(adminMsisdn, msisdns))
		)
	}
	
	override suspend fun doLogic(libParams: Map<String, Any?>?, lcpParams: Map<String, Any?>?): Any {
		if (libParams == null) {
			return Unit
		}
		
		val messageType = libParams["messagetype"] as String?
		val serviceMessageType = libParams["servicemessagetype"] as String?
		val messageDate = libParams["messagereceptiontime"] as String?
		val format: DateFormat = W3CDateFormat()
		var messageTime: Date? = null
		// Any exception thrown while parsing the reception time falls back to the current time, so
		// messageTime is never null after this block.
		try {
			messageTime = format.parse(messageDate)
		} catch (e: Exception) {
			messageTime = Date()
		}
		
		Logger.d(
			Pair.create("AddConversationAdminReceiveTask", "doLogic"),
			"SIP|SIP_REQUEST",
			"MessageType : $messageType"
		)
		Logger.d(
			Pair.create("AddConversationAdminReceiveTask", "doLogic"),
			"SIP|SIP_REQUEST",
			"ServiceMessageType : $serviceMessageType"
		)
		
		if (lcpParams == null) {
			return Unit
		}
		
		val selectedThreadId = lcpParams["ThreadId"] as String?
		if (selectedThreadId.isNullOrEmpty()) {
			Logger.e(
				Pair.create("AddConversationAdminReceiveTask", "doLogic"),
				"SIP|SIP_REQUEST",
				"Received THREAD_ID is null!"
			)
			return Unit
		}
		
		// The id is tried first as a group id and then as a thread uuid. Either match yields the
		// thread whose own id is stored.
		var thread = ThreadDataProvider.getInstance().getThreadByGroupId(selectedThreadId)
		if (thread == null) {
			thread = ThreadDataProvider.getInstance().getThreadByUuid(selectedThreadId)
			if (thread == null) {
				Logger.w(
					Pair.create("AddConversationAdminReceiveTask", "doLogic"),
					"SIP|SIP_REQUEST",
					"No such thread exist for this message!"
				)
				return Unit
			}
		}
		threadId = thread.id
		adminMsisdn = null
		if (lcpParams.containsKey("AdminMsisdn")) {
			adminMsisdn = lcpParams["AdminMsisdn"] as String?
		}
		msisdns = ArrayList()
		if (lcpParams.containsKey("Msisdns")) {
			// The list goes through a JSONArray so that entries getString rejects are skipped
			// instead of failing the whole list. A null value leaves the list empty.
			val msisdnsList = lcpParams["Msisdns"] as List<*>?
			val jsonarray = JSONArray(msisdnsList)
			val listdata = ArrayList<String>()
			if (msisdnsList != null) {
				val len = jsonarray.length()
				for (i in 0 until len) {
					try {
						val msisdn = jsonarray.getString(i)
						listdata.add(msisdn)
					} catch (jsone: JSONException) {
						continue
					}
				
				}
			}
			msisdns = CommonUtil.copyToArrayList(listdata)
		}
		
		b_2.handleAddServiceAssignAdminConversation(
			context!!,
			threadId, msisdns,
			adminMsisdn, messageTime
		)
		return Unit
	}
}
