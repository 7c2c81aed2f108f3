/*
 * Relays callbacks from several listener interfaces to the object passed as target, with payload
 * as context and kind picking a branch where one interface serves different callers. The indexed
 * callbacks (F, K, b, f, i, j, k, l, o, q, t, x) all take one path: resolveTarget maps the
 * incoming index and request through the t6.k0_2 held in payload, and a non-null result is wrapped
 * in a task handed to c on target's j field. onSuccess and onError switch on kind, onComplete
 * fills a phone number input, and onRefresh forwards a pull-to-refresh from a React Native layout.
 * Each field is cast only when used, so a wrong type for a given kind shows up as a
 * ClassCastException at callback time.
 */
package app.settings

import android.util.Pair
import core.SdkEnvironment
import valviro.ValviRoAccessController
import app.braderel.InternalValviRoManager
import app.media3.ThumbnailManager
import app.util.CommonUtil
import com.facebook.react.views.swiperefresh.ReactSwipeRefreshLayout
import com.dormeren.smartms.contact.activity.InviteExternalUserActivity
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestCountryCodeListener
import com.dormeren.smartms.lib.core.api.geolocation.TrackingDeviceLocationCallback
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEvent
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.DradaVoEvents
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.YoutubeAttachment
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener
import com.dormeren.smartms.ui.view.attachment.YoutubeAttachmentReceiveView
import java.io.IOException
import java.util.HashSet

/**
 * kind, target and payload are fixed at construction; which types they must hold depends on the
 * callback that fires and, for onSuccess and onError, on kind.
 */
class EventRelay constructor(val kind: Int, val target: Any?, val payload: Any?) : TrackingDeviceLocationCallback, STWRequestCountryCodeListener, X6.D_2, y6.l, P1.i_2 {

    /**
     * Takes payload first and kind last, and reorders them for the primary constructor.
     */
    constructor(payload: Any?, target: Any?, flag: Boolean, kind: Int) : this(kind, target, payload)

    /**
     * Like every indexed callback here, this stops silently when resolveTarget returns null, so
     * events for requests not found in the payload's list are dropped; the remaining arguments and
     * the trailing 1 go into the B_2 task as received.
     */
    override fun F(index: Int, request: X6.y_2?, info: X6.o_2?, data: X6.t_2?, error: IOException?, flag: Boolean) {
        val pair = resolveTarget(index, request) ?: return
        // For every indexed callback target must be an L8.r_2, whose j field is cast to s7.x_2 and
        // receives the task through c.
        val handler = (target as L8.r_2).j
        val task = X6.B_2(this, pair, info, data, error, flag, 1)
        (handler as s7.x_2).c(task)
    }

    override fun K(index: Int, request: X6.y_2?) {
        val pair = resolveTarget(index, request) ?: return
        val handler = (target as L8.r_2).j
        // Same type of task as k, q and b; only the trailing number (2 here, 0, 1 and 3 there)
        // tells the four apart.
        val task = t6.h0_2(this, pair, 2)
        (handler as s7.x_2).c(task)
    }

    /**
     * Returns index shifted by holder.d paired with a request rebuilt from the matching list
     * entry, or null when no match can be made. A null request skips the lookup and the pair
     * carries null: index 3 with holder.d 10 gives (13, null).
     */
    fun resolveTarget(index: Int, request: X6.y_2?): Pair<Int, X6.y_2?>? {
        val holder = payload as t6.k0_2
        var copied: X6.y_2? = null
        if (request != null) {
            var position = 0
            while (true) {
                // Linear scan of holder.c comparing d fields; the first entry with an equal d
                // wins, so later duplicates are never reached.
                if (position < holder.c.size) {
                    if ((holder.c[position] as X6.y_2).d != request.d) {
                        position++
                        continue
                    } else {
                        val uid = holder.b
                        // value unused
                        t6.w0_2.k
                        // The rebuilt request is the result of calling b on the incoming request
                        // with a pair of holder.b and the request's own a value.
                        copied = request.b(Pair.create(uid, request.a))
                    }
                } else {
                    // Running off the end of the list means no entry shares the request's d.
                    copied = null
                }
                // Null here, whether from no match or from b returning null, makes the calling
                // callback drop the event.
                if (copied == null) {
                    return null
                }
                break
            }
        }
        // Example: index 2, holder.d 5 and a matched request give (7, rebuilt request).
        return Pair.create(index + holder.d, copied)
    }

    override fun b(index: Int, request: X6.y_2?) {
        val pair = resolveTarget(index, request) ?: return
        val handler = (target as L8.r_2).j
        // Tagged 3; see K for the sibling tags.
        val task = t6.h0_2(this, pair, 3)
        (handler as s7.x_2).c(task)
    }

    override fun f(index: Int, request: X6.y_2?, data: X6.t_2?) {
        val pair = resolveTarget(index, request) ?: return
        val handler = (target as L8.r_2).j
        // f and i build the same g0_2 task with data attached and differ only in the trailing 0 or
        // 1.
        val task = t6.g0_2(this, pair, data, 0)
        (handler as s7.x_2).c(task)
    }

    override fun i(index: Int, request: X6.y_2?, data: X6.t_2?) {
        val pair = resolveTarget(index, request) ?: return
        val handler = (target as L8.r_2).j
        val task = t6.g0_2(this, pair, data, 1)
        (handler as s7.x_2).c(task)
    }

    override fun j(index: Int, request: X6.y_2?, info: X6.o_2?, data: X6.t_2?) {
        val pair = resolveTarget(index, request) ?: return
        val handler = (target as L8.r_2).j
        // j, l and o share i0_2 and are told apart by the trailing 2, 1 and 0.
        val task = t6.i0_2(this, pair, info, data, 2)
        (handler as s7.x_2).c(task)
    }

    override fun k(index: Int, request: X6.y_2?) {
        val pair = resolveTarget(index, request) ?: return
        val handler = (target as L8.r_2).j
        val task = t6.h0_2(this, pair, 0)
        (handler as s7.x_2).c(task)
    }

    override fun l(index: Int, request: X6.y_2?, info: X6.o_2?, data: X6.t_2?) {
        val pair = resolveTarget(index, request) ?: return
        val handler = (target as L8.r_2).j
        val task = t6.i0_2(this, pair, info, data, 1)
        (handler as s7.x_2).c(task)
    }

    override fun o(index: Int, request: X6.y_2?, info: X6.o_2?, data: X6.t_2?) {
        val pair = resolveTarget(index, request) ?: return
        val handler = (target as L8.r_2).j
        val task = t6.i0_2(this, pair, info, data, 0)
        (handler as s7.x_2).c(task)
    }

    override fun onComplete(countryCodeISO: String) {
        // Country-code success path: payload is the invite activity and target the phone number
        // text, which is set after the ISO code.
        val activity = payload as InviteExternalUserActivity

        activity.numberInputView.setCountryCodeIso(countryCodeISO)
        activity.numberInputView.setNumericText(target as String?)
    }

    override fun onError(e: com.dormeren.smartms.lib.core.api.Error) {
        // kind is read differently from onSuccess: here only kind 2 takes the message branch and
        // every kind above 2 takes the country-code fallback, while in onSuccess every kind from 2
        // up takes the message branch.
        when (kind) {
            0 -> {
                val geolocationError = e as GeolocationError
                // With a listener the caller is told the switch change failed; without one the
                // profile switch is set back to checked, the opposite of what onSuccess sets.
                val listener = payload as SwitchResponseRevertListener?
                if (listener != null) {
                    listener.onConfirmed(false)
                } else {
                    (target as SettingOptionsFragment).mProfileSwitch.setChecked(true)
                    return
                }
            }
            1 -> {
                val messagingError = e as MessagingError
                return
            }

            2 -> {
                Logger.d(Pair.create("SmartMsManager", "onMessageEvent"),
                    "MESSAGE",
                    "updateAttachmentPath => onError ")
                // Same sequence as the message branch of onSuccess: both events carry the message
                // id parsed as an Int, so a non-numeric id throws NumberFormatException before any
                // callback runs.
                val manager = InternalValviRoManager.getInstance()
                val context = SdkEnvironment.sdkState.context
                val controller = ValviRoAccessController.instance
                val message = payload as BaseMessage
                controller.dispatch(DradaVoEvents.DradaVoLocationReceived(Integer.parseInt(message.id)))
                controller.dispatch(ValviRoProtectionEvent.DradaVoLocationReceived(Integer.parseInt(message.id)))

                // Each registered callback gets the SDK context, the message and target cast to a
                // nullable PhoneItem.
                for (callback in manager.dradaVoCallbacks as HashSet<STWValviRoManager.DradaVoCallback>) {
                    callback.onDradaVoLocationReceived(context, message, target as PhoneItem?)
                }
            }
            else -> {
                val activity = payload as InviteExternalUserActivity
                // Falls back to the account manager's country code for the activity; a null code
                // leaves the current ISO as it was, but the number text is still set.
                val countryIsoCode = STWAccountManager.getInstance().getCountryIsoCode(activity)
                if (countryIsoCode != null) {
                    activity.numberInputView.setCountryCodeIso(countryIsoCode)
                }
                activity.numberInputView.setNumericText(target as String?)
            }
        }
    }

    override fun onRefresh() {
        val layout = target as ReactSwipeRefreshLayout
        val id = layout.getId()
        // payload is the uimanager I_2 used with the layout id to look up the receiver of the
        // event; when that lookup yields null the refresh is not forwarded.
        val dispatcher = com.facebook.react.uimanager.A_2.l(payload as com.facebook.react.uimanager.I_2, id)

        dispatcher?.b(Ml.a_2(com.facebook.react.uimanager.A_2.r(layout), layout.getId(), 19))
    }

    override fun onSuccess() {
        when (kind) {
            // kind 0 confirms the profile switch change: a listener is told it succeeded,
            // otherwise the profile switch is set unchecked; either way the tracking rules section
            // is refreshed and the visibility switch disabled.
            0 -> {
                val fragment = target as SettingOptionsFragment
                val listener = payload as SwitchResponseRevertListener?
                if (listener != null) {
                    listener.onConfirmed(true)
                } else {
                    fragment.mProfileSwitch.setChecked(false)
                }
                fragment.refreshTrackingRulesSection()
                fragment.mVisibilitySwitch.setEnabled(false)
            }
            1 -> {
                val instance = STWAttachmentManager.getInstance()
                val view = target as YoutubeAttachmentReceiveView
                // kind 1 reloads the attachment by the payload's id into the view; when the lookup
                // yields null no thumbnail load starts.
                view.attachment = instance.getAttachmentById(view.context, (payload as YoutubeAttachment).getAttachmentId())
                if (view.attachment != null) {
                    // The thumbnail load is tied to the lifecycle found from the view's context
                    // and draws into attachmentImage.
                    ThumbnailManager.getInstance()
                        .loadAttachment(
                            view.context,
                            CommonUtil.findLifecycle(view.context),
                            view.attachment!!.attachmentUri,
                            null,
                            view.attachmentImage
                        )
                }
            }
            else -> {
                // Every kind other than 0 and 1 lands here, including kinds that onError sends to
                // the country-code branch.
                Logger.d(Pair.create("SmartMsManager", "onMessageEvent"),
                    "MESSAGE",
                    "updateAttachmentPath => onSuccess ")
                val manager = InternalValviRoManager.getInstance()
                val context = SdkEnvironment.sdkState.context
                val controller = ValviRoAccessController.instance
                val message = payload as BaseMessage
                controller.dispatch(DradaVoEvents.DradaVoLocationReceived(Integer.parseInt(message.id)))
                controller.dispatch(ValviRoProtectionEvent.DradaVoLocationReceived(Integer.parseInt(message.id)))

                for (callback in manager.dradaVoCallbacks as HashSet<STWValviRoManager.DradaVoCallback>) {
                    callback.onDradaVoLocationReceived(context, message, target as PhoneItem?)
                }
            }
        }
    }

    override fun q(index: Int, request: X6.y_2?) {
        val pair = resolveTarget(index, request) ?: return
        val handler = (target as L8.r_2).j
        val task = t6.h0_2(this, pair, 1)
        (handler as s7.x_2).c(task)
    }

    override fun t(index: Int, request: X6.y_2?, value: Int) {
        val pair = resolveTarget(index, request) ?: return
        val handler = (target as L8.r_2).j
        // t passes its extra Int into an A1.a_2 task with the tag 8.
        val task = A1.a_2(this, pair, value, 8)
        (handler as s7.x_2).c(task)
    }

    override fun x(index: Int, request: X6.y_2?, error: Exception?) {
        val pair = resolveTarget(index, request) ?: return
        val handler = (target as L8.r_2).j
        // x carries the exception, which may be null, into an h4.d_2 task tagged 4.
        val task = h4.d_2(this, pair, 4, error)
        (handler as s7.x_2).c(task)
    }
}
