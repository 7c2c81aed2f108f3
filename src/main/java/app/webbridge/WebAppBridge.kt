/*
 * Exposes native actions to page scripts in a WebView: opening a process or conversation, creating
 * a process from a template, and starting calls. Each method first shows the progress indicator.
 * It hides the indicator again when its argument is blank or the target is not found. On success
 * the indicator is left shown.
 */
package app.webbridge

import com.dormeren.smartms.R

import android.content.Context
import android.text.TextUtils
import android.webkit.JavascriptInterface
import app.common.ProgressParamsHolder
import app.storage.SecureFileStorage
import app.ui.SecureFileStrategy
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider

/**
 * Allow JavaScript code to interact with the native code
 * allowing to open processes or start calls directly
 */
class WebAppBridge(val context: Context) {
    @JavascriptInterface
    fun openProcess(processUUID:String) {
        ProgressParamsHolder.show()
        if(TextUtils.isEmpty(processUUID)){
            ProgressParamsHolder.hide()
            return
        }

        // Only the lookup happens here; a found process leads to no further action in this method.
        val exists = STWProcessApi.getProcessByUUID(context, processUUID)!=null
        if(!exists){
            ProgressParamsHolder.hide()
        }
    }

    @JavascriptInterface
    fun openConversation(groupId:String) {
        ProgressParamsHolder.show()
        if(TextUtils.isEmpty(groupId)){
            ProgressParamsHolder.hide()
            return
        }

        if(STWMessagingManager.getInstance().getConversationByGroupId(context, groupId)==null){
            ProgressParamsHolder.hide()

        }
    }

    @JavascriptInterface
    fun createProcess(templateUUID: String) {
        ProgressParamsHolder.show()
        if(TextUtils.isEmpty(templateUUID)){
            ProgressParamsHolder.hide()
            return
        }


        // Only availability is checked; an available template leads to no further action here.
        if(!STWTemplatesApi.isTemplateAvailable(context, templateUUID)){
            ProgressParamsHolder.hide()
        }
    }

    /**
     * Start a call of a given type with the given users
     * @param  callType the call type code, from 1 to 5
     * @param users a comma separated string of users phone numbers
     */
    @JavascriptInterface
    fun startCall(callType:String, users:String) {

        ProgressParamsHolder.show()
        if(TextUtils.isEmpty(users)){
            ProgressParamsHolder.hide()
            return
        }

        // Throws NumberFormatException for a non-numeric code. A number outside 1 to 5 matches no
        // branch, so no call starts and the indicator stays shown.
        val type = callType.toInt()

        when(type) {
            1 -> STWCallManager.getInstance().startFreeCall(context, users, 2, SecureFileStrategy())
            2 -> STWCallManager.getInstance().startVideoCall(context, users, 2, SecureFileStorage())
            // Types 3 and 4 take the users as an array split on commas, e.g. "111,222" becomes two
            // entries, and spaces are not trimmed; the other types receive the whole string.
            3 -> STWCallManager.getInstance().startLiveStreamingCall(context, users.split(",").toTypedArray(), 2, SecureFileStorage())
            4 -> STWCallManager.getInstance().startPTTCall(context, users.split(",").toTypedArray(), context.getString(R.string.app_name), 2, false, false, ContactMapProvider(0))
            5 -> STWCallManager.getInstance().startCallOut(context, users,SecureFileStorage())
        }
    }
}
