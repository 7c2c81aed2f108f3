/*
 * Adapts one untyped payload to permission-dialog callbacks, participant avatar border toggling,
 * URL provision and an invite-guest HTTP request. Each method casts payload to the type it needs,
 * so a holder only works for the methods matching what it was built with; any other call throws
 * ClassCastException.
 */
package app.core.adapter

import android.util.Pair
import app.resources.ColorResolver
import com.dormeren.smartms.call.common.adapter.VoIPParticipantItemView
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.ui.activity.MediaPreviewActivity
import de.hdodenhof.circleimageview.CircleImageView
import app.util.PermissionDialogCallback
import highlight.BorderHighlighter
import app.download.HttpRequestWrapper
import app.download.HttpResult
import app.download.UrlProvider
import app.invite.InviteGuestParameters
import com.google.gson.Gson
import app.emergency4.MultiTaskHandler
import app.media.StringUtil
import app.sip.FallbackServerManager
import app.download.FallbackPortManager

/**
 * Consolidates multiple delegate classes using a `when` block based on a type constant.
 */
class DelegateHolder(
    /** Object that the behaviour selected by [kind] works on. */
    var payload: Any?,
    val kind: Int
) :
    PermissionDialogCallback,
    BorderHighlighter,
    UrlProvider {

    override fun hideBorder() {
        // Throws ClassCastException unless payload is a VoIPParticipantItemView.
        val target = payload as VoIPParticipantItemView

        val binding = target.binding
        (binding.view as CircleImageView).setBorderWidth(0)
    }

    /**
     * Serializes payload as InviteGuestParameters to JSON and POSTs it. A null result, an
     * error-bearing body or any exception all yield a result with responseCode 19.
     */
    fun executeRequest(): HttpResult {
        var responseCode: HttpResult? = HttpResult()
        try {
            Logger.d(Pair.create("InviteGuestRequest", "executeHttpRequest"), "NETWORK|HTTP", "executeHttpRequest")
            val target = payload as InviteGuestParameters
            val json = Gson().toJson(target)
            responseCode = HttpRequestWrapper(1).performRequest("POST", ArrayList<Any?>(), json, true, MultiTaskHandler(15))
            val responseBody: String? = if (responseCode != null) responseCode.data.toString() else null
            Logger.d(Pair.create("InviteGuestRequest", "execute"), "NETWORK|HTTP", "http request executed httpResult: $responseCode")
            Logger.d(Pair.create("InviteGuestRequest", "execute"), "NETWORK|HTTP", "http request executed result: $responseBody")
            // A body that parses to a JSON object with an "error" key overrides the wrapper's
            // code. A body that is not a JSON object makes the parse or cast throw, which also
            // ends in code 19 via the catch.
            if (responseBody != null && responseBody.isNotEmpty() && (Gson().fromJson(responseBody, Map::class.java) as Map<*, *>).containsKey("error")) {
                responseCode!!.responseCode = 19
            }
            if (responseCode != null) {
                return responseCode
            }
            // Reached only when performRequest returned null.
            responseCode = HttpResult()
            responseCode.responseCode = 19
            return responseCode
        } catch (e: Exception) {
            Logger.e(Pair.create("InviteGuestRequest", "execute"), e, "NETWORK|HTTP", "Error")
            // responseCode still holds the initial HttpResult or the wrapper's result, so any data
            // already received is kept and only the code is overwritten.
            if (responseCode == null) {
                responseCode = HttpResult()
            }
            responseCode.responseCode = 19
            return responseCode
        }
    }

    override fun getUrl(): String? {
        // A null or blank payload returns null. Otherwise every "KEYWORD_FQDN" is replaced by the
        // active FQDN with the current HTTP port appended directly, with no separator.
        var url: String? = payload as String?
        if (StringUtil.isBlank(url)) {
            url = null
        } else {
            url = url!!.replace("KEYWORD_FQDN", FallbackServerManager.getActiveFqdn() + FallbackPortManager.INSTANCE.getCurrentHttpPort())
        }
        return url
    }

    override fun highlightBorder() {
        val target = payload as VoIPParticipantItemView
        val binding = target.binding
        (binding.view as CircleImageView).setBorderWidth(5)
        // Width 5 here and 0 in hideBorder are the only states these two methods switch between.
        val binding2 = target.binding
        val color = ColorResolver.getColor(target.context, 2131100327)
        (binding2.view as CircleImageView).setBorderColor(color)
    }

    override fun onCallbackAllowPermissionDialog() {
        val target = payload as MediaPreviewActivity
        // Only records consent; denying instead closes the activity.
        target.permissionAllowed = true
    }

    override fun onCallbackDeniedPermissionDialog() {
        val target = payload as MediaPreviewActivity
        target.finish()
    }

}
