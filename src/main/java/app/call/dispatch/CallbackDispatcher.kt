/*
 * Implements many small callbacks in one function object, chosen by the integer kind fixed at
 * construction: event filters, widget toggles, error and OIDC loggers, and list or model mappers.
 * Each branch casts the argument to the type it expects and returns a Boolean, Unit, or a mapped
 * value. Kind 22 builds new instances of kinds 23 and 20 and hands them to
 * OpenIDConnectManager.runDiscovery as its success and failure callbacks.
 */
package app.call.dispatch

import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack.ProcessStackImpl
import app.business.process.ProcessStackManager
import app.data.entity.DeliveryApiHolder
import app.data.entity.LiteGroup
import app.notify2.CallsMainManager
import app.oidc.OpenIDConnectManager
import app.audio3.DbUtil
import form.widget.BaseWidget
import logging.LogHelper
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.ReceivedCallEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger

/**
 * Shared body for small callbacks: event filters, widget actions, error loggers
 * and list mappers. [kind] selects which one runs.
 */
class CallbackDispatcher(val kind: Int) : Function1<Any?, Any?> {
  /**
   * Branches use unchecked casts, so an argument of the wrong type throws. Only kinds 24 to 28 and
   * the else branch accept null, and they return null for it.
   */
  override fun invoke(p1: Any?): Any? {
    return when (kind) {
      // Kind 0 accepts any event and returns true. The cast only enforces the argument type.
      0 -> {
        p1 as STWEvent
        true
      }

      1 -> {
        val type = (p1 as STWEvent).type
        type == "voip.session.state_calling" || type == "incoming.call.received"
      }

      // Kind 2 is true when the event's call type is 3. For a calling-state event, a call id with
      // no matching call yields false. Any type other than the first two is cast to
      // SessionStoppedEvent. Example: an incoming event whose vCall.currentCallType is 3 gives
      // true.
      2 -> {
        val event = p1 as STWEvent
        if (event.type == "voip.session.state_calling") {
          val call = STWCallApi.getCallWithId((event as SessionStateEvents).sessionId)
          call != null && call.currentCallType == 3
        } else if (event.type == "incoming.call.received") {
          (event as ReceivedCallEvent.IncomingCallReceived).vCall.currentCallType == 3
        } else {
          (event as SessionStoppedEvent).callType == 3
        }
      }

      // True only when this exact stack is among the values currently held in
      // ProcessStackManager.stacks.
      3 -> {
        ProcessStackManager.stacks.containsValue(p1 as ProcessStackImpl)
      }

      4 -> {
        val event = p1 as STWEvent
        event.type == "cell.call.ringing" || event.type == "cell.call.started"
      }

      // Kind 5 does nothing with the disposable beyond the type check.
      5 -> {
        p1 as Disposable
        Unit
      }

      // Compares both components with equals. Pair(1, 1) gives true and Pair(1, 2) gives false.
      6 -> {
        val (first, second) = p1 as kotlin.Pair<*, *>
        first == second
      }

      // Kinds 7 to 12 call one visibility or enabled-state method on the widget. Kinds 11 and 12
      // repeat kinds 8 and 9.
      7 -> {
        (p1 as BaseWidget).show()
        Unit
      }

      8 -> {
        (p1 as BaseWidget).enable()
        Unit
      }

      9 -> {
        (p1 as BaseWidget).disable()
        Unit
      }

      10 -> {
        (p1 as BaseWidget).hide()
        Unit
      }

      11 -> {
        (p1 as BaseWidget).enable()
        Unit
      }

      12 -> {
        (p1 as BaseWidget).disable()
        Unit
      }

      // Kinds 13 and 14 log the error message and differ only in the method tag passed to the
      // logger.
      13 -> {
        val error = p1 as MyBusinessError
        LogHelper.logValue(
            "An error occurred while sending request : ",
            error.message,
            STWLoggerHelper.LOGGER,
            Pair.create("StartStopWidget", "sendNotificationToExternalSystem"),
            "MY_BUSINESSWIDGET"
        )
        Unit
      }

      14 -> {
        val error = p1 as MyBusinessError
        LogHelper.logValue(
            "An error occurred while sending request : ",
            error.message,
            STWLoggerHelper.LOGGER,
            Pair.create("StartStopWidget", "stop"),
            "MY_BUSINESSWIDGET"
        )
        Unit
      }

      // Kinds 15 and 16 log the same fixed warning and leave out the error's own details.
      15 -> {
        p1 as MyBusinessError
        STWLoggerHelper.LOGGER.w(
            Pair.create("UploadFileWidget", "saveAttachmentInProcessDirectory"),
            "MY_BUSINESSWIDGET",
            "An error occurred when saving attachment "
        )
        Unit
      }

      16 -> {
        p1 as MyBusinessError
        STWLoggerHelper.LOGGER.w(
            Pair.create("UploadFileWidget", "saveAttachmentInProcessDirectory"),
            "MY_BUSINESSWIDGET",
            "An error occurred when saving attachment "
        )
        Unit
      }

      // Kinds 17 and 18 both pass the call to handleWaitingCall.
      17 -> {
        CallsMainManager.handleWaitingCall(p1 as STWVCall)
        Unit
      }

      18 -> {
        CallsMainManager.handleWaitingCall(p1 as STWVCall)
        Unit
      }

      // Success callback for discovery. It logs, then dispatches OpenIDSessionExpired wrapping the
      // returned intent.
      19 -> {
        val intent = p1 as Intent
        Logger.i(
            Pair("OpenIDConnectManager", "invalidateOpenIDConnectStatus"),
            "OIDC|OPEN_ID_CONNECT",
            "Discovery task is successfully finished, dispatch OIDC session expired"
        )
        OpenIDConnectManager.dispatchEvent(AccountEvents.OpenIDSessionExpired(intent))
        Unit
      }

      // Failure callback that kind 22 passes to runDiscovery. It only logs the error code.
      20 -> {
        val error = p1 as OpenIDError
        Logger.w(
            Pair("OpenIDConnectManager", "refreshAccessToken"),
            "OIDC|OPEN_ID_CONNECT",
            LogHelper.withPrefix(error.code, "Discovery task is failed with error ")
        )
        Unit
      }

      21 -> {
        val error = p1 as OpenIDError
        Logger.w(
            Pair("OpenIDConnectManager", "invalidateOpenIDConnectStatus"),
            "OIDC|OPEN_ID_CONNECT",
            StringFormatter.format(error.code, "Discovery task is failed with error ", ", retry if possible")
        )
        Unit
      }

      // Handles a failed token refresh. It clears isRefreshingToken before the retry check, so the
      // flag is reset for every error code. Codes 1, 3, 5, 6, 7 and 8 start discovery again, while
      // code 2, for instance, stops after logging.
      22 -> {
        val error = p1 as OpenIDError
        Logger.i(
            Pair("OpenIDConnectManager", "refreshAccessToken"),
            "OIDC|OPEN_ID_CONNECT",
            LogHelper.withPrefix(error.code, "Refresh access token is failed with error code ")
        )
        OpenIDConnectManager.isRefreshingToken = false
        val code = error.code
        if (code == 1 || code == 3 || code == 5 || code == 6 || code == 7 || code == 8) {
          // Run discovery again; on success the OIDC session is reported as expired
          OpenIDConnectManager.runDiscovery(true, CallbackDispatcher(23), CallbackDispatcher(20))
        }
        Unit
      }

      // Same action as kind 19, logged under the refreshAccessToken tag.
      23 -> {
        val intent = p1 as Intent
        Logger.i(
            Pair("OpenIDConnectManager", "refreshAccessToken"),
            "OIDC|OPEN_ID_CONNECT",
            "Discovery task is successfully finished, dispatch OIDC session expired"
        )
        OpenIDConnectManager.dispatchEvent(AccountEvents.OpenIDSessionExpired(intent))
        Unit
      }

      // Kinds 24 and 25 cast each element to STWSingleContact, so a list holding any other contact
      // type throws.
      24 -> {
        (p1 as List<STWContact>?)?.map { it as STWSingleContact }
      }

      25 -> {
        (p1 as List<STWContact>?)?.map { it as STWSingleContact }
      }

      // Wraps each LiteGroup in a new STWGroup and keeps the list order.
      26 -> {
        (p1 as List<LiteGroup>?)?.let { groups ->
          groups.map {
            STWGroup(
                it
            )
          }
        }
      }

      // A null group yields an empty STWGroup built with the no-argument constructor, not null.
      27 -> {
        (p1 as LiteGroup?)?.let { STWGroup(it) } ?: STWGroup()
      }

      // Kind 28 and every kind not listed above convert delivery holders with
      // DbUtil.toDeliveryReport. For example, kind 99 behaves like kind 28.
      28 -> {
        (p1 as List<DeliveryApiHolder>?)?.map { DbUtil.toDeliveryReport(it) }
      }

      else -> {
        (p1 as List<DeliveryApiHolder>?)?.map { DbUtil.toDeliveryReport(it) }
      }
    }
  }
}
