package app.contacts4

import android.content.Context
import android.graphics.Rect
import android.util.Pair
import android.view.MotionEvent
import android.view.VelocityTracker
import auth.TokenUrlProvider
import builder.EventBuilder
import app.util.PermissionDialogCallback
import checks.Preconditions
import com.dormeren.smartms.lib.core.api.valviro.ValviRoSettingsCallback
import com.dormeren.smartms.lib.core.service.MessageService
import com.dormeren.smartms.lib.logger.Logger
import config.Config
import core.Consumer
import crypto.EngineFactory
import network.ResponseListener
import app.channel.ValviRoSettings2
import material.Styleable
import media.TrackHost
import media.TrackIndex
import media.TrackWriter
import message.P2pMessage
import org.json.JSONArray
import app.perf.events.Payload
import app.range.BytesRange
import app.net.request.JsonRequest
import resolve.ResolverFactory
import resolver.NoOpResolver
import resolver.Resolver
import resources.ResourceUtils
import app.giphy.util.ContactsUpdater
import shape.ShapeModel
import app.util.Listener
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Signature
import java.util.ArrayList
import java.util.HashMap

open class ContactHelper : TrackHost, TokenUrlProvider, EngineFactory, ValviRoSettingsCallback, PermissionDialogCallback,
    Consumer, Listener, ResolverFactory {

    override fun onCallbackDeniedPermissionDialog() {
        // Nothing to do
    }

    override fun onCallbackAllowPermissionDialog() {
        // Nothing to do
    }

    companion object {

        @JvmField
        var current: ContactHelper? = null

        /**
         * Lazily created under the class lock so concurrent first calls share one object; a value
         * assigned to current directly is returned as is.
         */
        val instance: ContactHelper
            get() = synchronized(ContactHelper::class.java) {
                if (current == null)
                    current = ContactHelper()
                current!!
            }

        /**
         * Sends the guest contact list request with the given msisdns and groups.
         */
        fun sendGuestContactList(contacts: ArrayList<*>, groups: ArrayList<*>) {
            val data = HashMap<String, Any>()
            // Each list becomes a JSON array in the request body.
            data["Msisdns"] = JSONArray(contacts)
            data["Groups"] = JSONArray(groups)

            Logger.i(
                Pair.create("ContactSyncManager", "sendGuestContactListRequest"),
                "SYNC", "send GuestContactList Request with bodyData : $data"
            )

            val p2PNettyAttachment = JsonRequest(Config.instance.guestContactListUrl, data)
            val sendGuestContactListListener = ResponseListener(21)
            val sendGuestContactListEventBuilder = EventBuilder(3)
            val p2pMessage = P2pMessage(
                p2PNettyAttachment,
                sendGuestContactListListener,
                sendGuestContactListEventBuilder
            )

            // Sent without a completion callback; the result arrives through the response
            // listener.
            MessageService.getInstance().send(p2pMessage, null)
        }

        /**
         * Adds [event] to [tracker] using its raw coordinates, then restores the event's location.
         */
        fun addMovementPreservingRaw(tracker: VelocityTracker?, event: MotionEvent) {
            // The offset between screen and view coordinates, e.g. rawX 300 and x 100 give dx 200.
            val dx = event.rawX - event.x
            val dy = event.rawY - event.y
            event.offsetLocation(dx, dy)
            // The tracker sees screen coordinates, so velocity is unaffected if the view itself
            // moves during the gesture.
            tracker!!.addMovement(event)
            // Undoing the offset hands the event back unchanged to later handlers.
            event.offsetLocation(-dx, -dy)
        }

        /**
         * Returns the string representation of the given [size][Int].
         *
         * If the given size is [Int.MAX_VALUE], returns the empty string. Otherwise returns
         * `size.toString()`.
         */
        fun formatIntOrEmpty(size: Int) = if (size == Int.MAX_VALUE) "" else size.toString()

        fun createFromStyle(styleResId: Int, context: Context): ContactHelper {
            Preconditions.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0)
            val a =
                context.obtainStyledAttributes(
                    styleResId,
                    Styleable.calendarItem
                )
            // Attribute indices are positions in Styleable.calendarItem, so left is 0 but right is
            // 1 and top is 2.
            val insetLeft = a.getDimensionPixelOffset(0, 0)
            val insetTop = a.getDimensionPixelOffset(2, 0)
            val insetRight = a.getDimensionPixelOffset(1, 0)
            val insetBottom = a.getDimensionPixelOffset(3, 0)
            val insets = Rect(insetLeft, insetTop, insetRight, insetBottom)
            ResourceUtils.getColorStateList(context, a, 4)
            ResourceUtils.getColorStateList(context, a, 9)
            ResourceUtils.getColorStateList(context, a, 7)
            a.getDimensionPixelSize(8, 0)
            ShapeModel.builder(context, a.getResourceId(5, 0), a.getResourceId(6, 0)).build()
            // The typed array must be recycled after the last read and before it is dropped.
            a.recycle()
            val style = ContactHelper()
            // A negative inset from the style fails here, after the attributes were read.
            Preconditions.checkNonNegative(insets.left)
            Preconditions.checkNonNegative(insets.top)
            Preconditions.checkNonNegative(insets.right)
            Preconditions.checkNonNegative(insets.bottom)
            return style
        }

        fun parseContentRange(contentRangeValue: String?): BytesRange? {
            // A missing header gives null, not an exception.
            if (contentRangeValue == null) {
                return null
            }

            try {
                // The split must yield exactly four parts: unit, first, last and total length.
                val parts = BytesRange.headerParsingRegEx.split(contentRangeValue)
                if (parts.size != 4) {
                    throw IllegalArgumentException()
                }
                if (parts[0] != "bytes") {
                    throw IllegalArgumentException()
                }

                val firstBytePos = parts[1].toInt()
                val lastBytePos = parts[2].toInt()
                val entityLength = parts[3].toInt()

                // A single-byte range such as 5-5 is rejected as well, because last must exceed
                // first.
                if (lastBytePos <= firstBytePos) {
                    throw IllegalArgumentException()
                }
                // The total length must exceed the last position, so "bytes 0-99/99" fails.
                if (entityLength <= lastBytePos) {
                    throw IllegalArgumentException()
                }
                // A range ending at the last byte is stored with Int.MAX_VALUE as an open end; for
                // "bytes 0-99/100" that gives (0, MAX), while "bytes 0-49/100" keeps (0, 49).
                return if (lastBytePos < entityLength - 1) {
                    BytesRange(
                        firstBytePos,
                        lastBytePos
                    )
                } else {
                    BytesRange(
                        firstBytePos,
                        Int.MAX_VALUE
                    )
                }
            } catch (e: IllegalArgumentException) {
                // Number format errors are IllegalArgumentException too, so every parse failure is
                // rethrown with the header value attached.
                throw IllegalArgumentException(
                    "Invalid Content-Range header value: \"" + contentRangeValue + "\"",
                    e
                )
            }
        }
    }

    override fun track(id: Int, type: Int): TrackWriter? {
        throw UnsupportedOperationException()
    }

    override fun getResolver(name: kotlin.String): Resolver? {
        return NoOpResolver.INSTANCE
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun getInstance(algorithm: kotlin.String, provider: Provider?): Any? {
        // A null provider falls back to the default provider lookup.
        return if (provider == null) Signature.getInstance(algorithm) else Signature.getInstance(algorithm, provider)
    }

    override fun getTokenUrl(): kotlin.String? {
        // A null base URL yields no token URL.
        val sb = ContactsUpdater.getBaseUrl() ?: return null
        sb.append("/token")
        return sb.toString()
    }

    override fun index(index: TrackIndex) {
        throw UnsupportedOperationException()
    }

    override fun endTracks() {
        throw UnsupportedOperationException()
    }

    override fun accept(token: Any?) {
        // A token that is not a Payload throws ClassCastException.
        token as Payload
    }

    fun scale(first: Float, second: Float): Float {
        return 1f
    }

    override fun isValviRoSettingsEnabled(): Boolean {
        return ValviRoSettings2.isEnabled()
    }

}
