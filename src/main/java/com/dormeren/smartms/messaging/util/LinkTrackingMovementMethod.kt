/*
 * Movement method that catches a finger lift on a clickable span in a message TextView and routes
 * URL links by their target. The touch point is mapped to a character offset through the
 * TextView's layout. A URLSpan there is checked by the view model as a shared-channel link first,
 * then as a conference link, and the span's own click runs only when neither matches. Other
 * events, and lifts that miss every span, fall through to LinkMovementMethod.
 */
package com.dormeren.smartms.messaging.util

import android.content.Context
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Pair
import android.view.MotionEvent
import android.widget.TextView

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel

/**
 * viewModel may be null; a URL span is then neither opened nor routed, but the touch is still
 * consumed.
 */
class LinkTrackingMovementMethod(val context: Context, val viewModel: MessageActivityViewModel?) : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val x = event.x.toInt()
            val y = event.y.toInt()

            val layout = widget.layout
            // The vertical coordinate picks the line and the horizontal one the character offset
            // within that line.
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            // A zero-width range returns the spans covering that offset; only the first is used.
            val link = buffer.getSpans(off, off, ClickableSpan::class.java)
            if (link.isNotEmpty()) {
                // A clickable span that is not a URLSpan is not clicked, but it still consumes the
                // touch through the return below.
                val urlSpan = if (link[0] is URLSpan) link[0] as URLSpan else null
                urlSpan?.let { span ->
                    val isAForSharedChannel = viewModel?.isLinkForSharedChannel(span.url)

                    //if the link is a shared channel
                    if (isAForSharedChannel == true) {
                        //if shared channel feature is not enabled
                        if (viewModel == null || viewModel.isSharedChannelViaLinkAllowed.value != true) {
                            // When the link is a shared-channel link but the flag is not true, the
                            // tap is only logged and then consumed without opening the link.
                            LOGGER.i(Pair.create("MgmMessageBindingUtil", "LinkTrackingMovementMethod"), "MESSAGING", "Shared channel feature is not allowed... ")
                        } else {
                            //Connect to channel with code
                            LOGGER.i(Pair.create("MgmMessageBindingUtil", "LinkTrackingMovementMethod"), "MESSAGING", "Shared channel feature is allowed and the link is for shared channel, connecting to Channel... ")
                            // Encoded spaces are restored before the code is passed on, so "a%20b"
                            // becomes "a b".
                            viewModel.connectToSharedChannel(context, null, span.url.replace("%20", " "))
                            return true
                        }
                    }
                    //else check whether the link is a video conference
                    else {
                        // Reached when the shared-channel check returns false or null; the
                        // result's class, not its content, picks the branch.
                        val jitsiToken = viewModel?.getConferenceLinkFromText(span.url)

                        when(jitsiToken) {
                            //if the url is a video conference
                            is ApiResult.Success<*> -> {
                                //Connect to Video Conference
                                LOGGER.i(Pair.create("MgmMessageBindingUtil", "LinkTrackingMovementMethod"), "MESSAGING", "Link is for video conference, connecting to Jitsi... ")
                                // Success starts the conference with the full URL, not with the
                                // returned value.
                                viewModel?.startConference(span.url)
                            }

                            //else it's a simple link
                            is ApiResult.Error<*> -> {
                                LOGGER.i(Pair.create("MgmMessageBindingUtil", "LinkTrackingMovementMethod"), "MESSAGING", "Link is simple")

                                // Error marks an ordinary link, so the span's own onClick opens
                                // it.
                                link[0].onClick(widget)
                            }

                            // A null result arises only when viewModel is null.
                            null -> {
                               // no view model, nothing to do
                            }
                            else -> {}
                        }
                    }
                }
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
