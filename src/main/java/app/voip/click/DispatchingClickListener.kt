/*
 * Routes one View click to one of many unrelated handlers, chosen by the integer kind fixed at
 * construction. Target and argument are untyped and are cast inside the matching branch, so each
 * kind needs the caller to pass exactly the pair of types that branch expects, or the cast throws
 * ClassCastException when the click happens. Some branches forward to static handleClick helpers
 * or to stored callback lambdas on adapters and views. Others do the work inline: flipping AM/PM,
 * opening map, contact, channel or rules screens, collapsing text, saving signatures and swapping
 * dialer panels. Any kind not listed falls to the contact-details branch, and the listener keeps
 * no state beyond its three constructor fields.
 */
package app.voip.click

import accessories.ContactForAccessoryAdapter
import accessorymodel.AccessoryContact
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import app.voip.state.OtherCallsState
import com.google.android.material.chip.Chip
import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity
import com.dormeren.smartms.call.features.externalcall.view.VoIPLiveCallOutView
import com.dormeren.smartms.call.features.livecall.view.VoIPLiveCallView
import com.dormeren.smartms.contact.view.RecipientItemViewKt
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.ConversationSearchResult
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MessageSearchResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.LocationItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SignatureItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TextItem
import com.dormeren.smartms.messaging.interaction.Interaction
import com.dormeren.smartms.messaging.view.MgmReceiveMessageView
import com.dormeren.smartms.messaging.view.MgmSendMessageView
import com.dormeren.smartms.messaging.viewholder.SearchChipsVH
import com.dormeren.smartms.messaging.viewholder.SearchConversationItemVH
import com.dormeren.smartms.messaging.viewholder.SearchMessageItemVH
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import com.dormeren.smartms.mybusiness.form.widget.signature.SignatureView
import com.dormeren.smartms.probetest.ui.view.TimePickerKt
import com.dormeren.smartms.scheduling.ui.adapter.NotificationListAdapter
import com.dormeren.smartms.scheduling.ui.view.SchedulingDailyView
import com.dormeren.smartms.schedulingcore.domain.api.model.SONotification
import com.dormeren.smartms.ui.activity.BugReportActivity
import com.dormeren.smartms.ui.activity.ExtraMainActivity
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import com.dormeren.smartms.ui.view.channel.HighPriorityChannelSpeakerView
import com.dormeren.smartms.ui.view.mybusiness.SignatureDrawView
import com.dormeren.smartms.voip.adapter.VoipChannelAdapter
import geolocation.util.GeolocationIntentUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import listadapter.ListItemAdapter
import listmodel.ListItem
import app.map5.MapController
import maplocations.MapLocationAdapter
import app.map2.MapLocation
import mapmodel.MapPosition
import maps.MapLocationHolder
import maps.MapPositionAdapter
import maps.MapPositionHolder
import app.meetingroom3.MeetingRoomAdapter
import app.settings.IxnoTroFragment
import ui.myrules.FavoriteSetting
import app.audio.output.AudioOutputListAdapter
import audio.route.AudioOption
import app.contact2.ContactUseCase
import form.widget.LocationWidget
import form.widget.SignatureWidget
import form.widget.TextWidget

/**
 * [View.OnClickListener] that carries its click target and argument
 * in fields and dispatches via [kind].
 */
class DispatchingClickListener(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
) : View.OnClickListener {
    /**
     * Branches on kind. The clicked view v is passed on only by the helper-based branches (0 and
     * 18 to 24); the inline branches act on target and argument instead.
     */
    override fun onClick(v: View) {
        when (kind) {
            // Kind 0 hands the adapter, the channel and the clicked view to the adapter's static
            // handler, which does all the work.
            0 -> VoipChannelAdapter.handleItemClick(target as VoipChannelAdapter, argument as STWVoipChannel, v)
            // Kind 1 calls the activity's options-menu handler with a stored MenuItem, so the
            // click acts like choosing that menu entry; the Boolean result is discarded.
            1 -> (target as BugReportActivity).onOptionsItemSelected(argument as MenuItem)
            2 -> {
                // Kind 2 shows one short toast per flagged call type. The three checks are
                // independent, so up to three toasts can queue when audio, video and cellular
                // calls are all flagged, and none appear when no flag is set.
                val ongoingCalls = target as OtherCallsState
                val activity = argument as WaitingVoipSessionActivity
                if (ongoingCalls.audio) Toast.makeText(activity, 2132019374, Toast.LENGTH_SHORT).show()
                if (ongoingCalls.video) Toast.makeText(activity, 2132019376, Toast.LENGTH_SHORT).show()
                if (ongoingCalls.cellularCall) Toast.makeText(activity, 2132019375, Toast.LENGTH_SHORT).show()
            }
            4 -> {
                val targetButton = target as Button
                val timePickerKt = argument as TimePickerKt
                // The AM/PM button takes focus before the hour changes.
                targetButton.requestFocus()
                // The hour stays on a 24-hour scale and shifts by 12 before the flag flips. With
                // isAm true and hour 9 it becomes 21 and isAm becomes false; with isAm false and
                // hour 15 it becomes 3 and isAm becomes true. An hour already in the other half is
                // left as it is.
                if (timePickerKt.isAm) {
                    if (timePickerKt.hour < 12) {
                        timePickerKt.hour += 12
                    }
                } else {
                    if (timePickerKt.hour >= 12) {
                        timePickerKt.hour -= 12
                    }
                }
                // The flag flips after the hour is adjusted, the label is then taken from the new
                // flag, and refreshTime runs last so it sees both the new hour and the new flag.
                timePickerKt.isAm = !timePickerKt.isAm
                targetButton.text = if (timePickerKt.isAm) {
                    timePickerKt.amLabel
                } else {
                    timePickerKt.pmLabel
                }
                timePickerKt.refreshTime()
            }

            5 -> {
                val widget = target as LocationWidget
                val context = argument as Context
                val locationWidgetItem = (widget.item as LocationItem)
                val address = locationWidgetItem.locationAddressItem.extractData()
                // Kind 5 opens the map only for a non-empty address; otherwise it logs a warning
                // and opens nothing.
                if (!address.isNullOrEmpty()) {
                    val latitudeItem = locationWidgetItem.getSubWidgetItemByKey("latitude")
                    val latitude =
                        if (latitudeItem != null) latitudeItem.extractData().toString() else ""
                    val longitudeItem = locationWidgetItem.getSubWidgetItemByKey("longitude")
                    val longitude =
                        if (longitudeItem != null) longitudeItem.extractData().toString() else ""
                    val location = locationWidgetItem.location
                    val zipCode: String
                    val city: String
                    // Zip code and city fall back to empty strings when either the location or the
                    // field is null.
                    if (location != null) {
                        zipCode = location.zipCode ?: ""
                        city = location.city ?: ""
                    } else {
                        zipCode = ""
                        city = ""
                    }
                    GeolocationIntentUtil.startMapActivity(
                        context,
                        address,
                        latitude.toDoubleOrNull() ?: 0.0,
                        longitude.toDoubleOrNull() ?: 0.0,
                        null,
                        zipCode,
                        city,
                        true
                    )
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("LocationWidget", "onClick"),
                        "MY_BUSINESSWIDGET",
                        "The address is null or empty!"
                    )
                }
            }

            6 -> {
                val textItem = target as TextItem
                val textWidget = argument as TextWidget
                // Kind 6 with type "text" flips single-line mode. A view showing exactly one line
                // is set to multi-line; any other line count sets it back to single-line. Types
                // other than "text" and "textarea" do nothing.
                if ("text" == textItem.type) {
                    textWidget.textView.isSingleLine = textWidget.textView.lineCount != 1
                } else if ("textarea" == textItem.type) {
                    // When the laid-out text has fewer lines than the item's limit, maxLines is
                    // set to the current line count and the text is left unchanged.
                    if (textWidget.textView.layout.lineCount < textItem.lines) {
                        textWidget.textView.maxLines = textWidget.textView.lineCount
                    } else {
                        // maxLines equal to the limit means the view is collapsed, so the full
                        // text is restored from the item and the limit is lifted. Otherwise the
                        // view counts as expanded and the text is cut at the limit.
                        if (textWidget.textView.maxLines == textItem.lines) {
                            textWidget.textView.text = textItem.extractData()
                            textWidget.textView.maxLines = Int.MAX_VALUE
                        } else {
                            val item = textWidget.item as TextItem
                            val text = textWidget.textView.text.toString()
                            // The line index is zero-based, so item.lines - 1 is the last line
                            // allowed. lineEnd is the character offset where that line ends, and
                            // lastLine is its text.
                            val lineEnd =
                                textWidget.textView.layout.getLineEnd(item.lines - 1)
                            val lastLine =
                                text.substring(
                                    textWidget.textView.layout.getLineStart(item.lines - 1),
                                    textWidget.textView.layout.getLineEnd(
                                        item.lines - 1
                                    )
                                )
                            // Width here is counted in characters per line, not pixels: the
                            // longest line's character count.
                            var maxTextWidth = 0
                            for (i in 0..<textWidget.textView.layout.lineCount) {
                                val lineWidth: Int =
                                    textWidget.textView.layout.getLineEnd(i) - textWidget.textView.layout.getLineStart(i)
                                if (lineWidth > maxTextWidth) {
                                    maxTextWidth = lineWidth
                                }
                            }

                            val shortenedText =
                                if (lastLine.length > 3 && lastLine.length >= maxTextWidth) {
                                    text.subSequence(0, lineEnd - 3).toString() + "…"
                                } else {
                                    if (lastLine.contains("\n")) {
                                        text.subSequence(0, lineEnd - 1)
                                            .toString() + "…"
                                    } else {
                                        text.subSequence(
                                            0,
                                            lineEnd
                                        )
                                            .toString() + "…"
                                    }
                                }
                            // The shortened text is set before updateCollapsedState runs, and
                            // maxLines is reset to the limit last, so the next click finds
                            // maxLines equal to lines and expands.
                            textWidget.textView.text = shortenedText
                            TextWidget.updateCollapsedState(textWidget)
                            textWidget.textView.maxLines = textItem.lines
                        }
                    }
                }
            }

            7 -> {
                // Kind 7 reads the map controller from the adapter and casts it to MapController.
                val adapter = target as MapPositionAdapter
                val controller = adapter.mapController as MapController
                val mapPosition = argument as MapPosition?
                if (mapPosition == null || mapPosition.latitude == 0.0 || mapPosition.longitude == 0.0) {
                    return
                }
                controller.moveTo(mapPosition)
            }

            8 -> {
                (target as MapPositionHolder).showPosition(argument as MapPosition)
            }

            9 -> {
                val holder = target as MapLocationHolder
                val mapLocation = argument as MapPosition
                // Kind 9 cancels the activity's previous location scope first, so an unfinished
                // showMapPosition from an earlier click stops. The new Main scope is stored on the
                // activity so the next click can cancel it in turn.
                val activity = holder.activity as MapContainerActivity
                activity.locationScope?.cancel()
                val scope = CoroutineScope(Dispatchers.Main)
                activity.locationScope = scope
                scope.launch {
                    activity.showMapPosition(mapLocation)
                }
            }

            // Kind 10 calls the adapter's location callback only when one is set; with none, the
            // safe call skips it.
            10 -> {
                ((target as MapLocationAdapter).onLocationClick?.invoke(argument as MapLocation))
            }

            11 -> {
                val adapter = argument as ContactForAccessoryAdapter
                val item = target as AccessoryContact
                // The item's name and selection state are logged before the adapter's click
                // callback gets the item.
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "ContactForAccessoryAdapter",
                        "onBindViewHolder"
                    ), "ACCESSORIES", "item clicked ${item.name}; isSelected = ${item.isSelected}"
                )
                adapter.onItemClick.invoke(item)
            }

            12 -> {
                val it = target as IxnoTroFragment

                // Kind 12 does nothing when the fragment has no context. Otherwise it opens
                // ExtraMainActivity with the rules-package fragment type and the setting's title
                // in the uuid extra.
                it.context?.let { mContext ->

                    val intent: Intent = Intent(mContext, ExtraMainActivity::class.java).apply {
                        putExtra(
                            "fragment_type", "my_rules_packages"
                        )
                        putExtra(
                            "my_rules_package_uuid", (argument as FavoriteSetting).title
                        )
                    }

                    it.requireContext().startActivity(intent)
                }
            }

            13 -> {
                val signatureDrawView = target as SignatureDrawView
                val signatureView = argument as SignatureView

                // Kind 13 treats a canvas with no loaded bitmap and an empty path as a request to
                // delete. It deletes the item's signature through the listener when there is one,
                // then clears the stored bitmap, the drawing and the preview.
                if (signatureDrawView.loadedBitmap == null && signatureDrawView.path.isEmpty) {
                    signatureView.listener?.let { listener ->
                        val signatureWidget = listener as SignatureWidget
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("SignatureWidget", "onDelete"),
                            "MY_BUSINESSWIDGET",
                            "Delete signature "
                        )
                        (signatureWidget.item as SignatureItem).deleteSignature()
                    }
                    signatureView.signatureBitmap = null
                    signatureDrawView.clear()
                    signatureView.preview.setImageDrawable(null)

                } else {
                    // Otherwise it captures the draw view at its current size. Bitmap.createBitmap
                    // throws if the width or height is zero, so the view must already be laid out.
                    // The background is set white first so blank areas are opaque white in the
                    // ARGB bitmap.
                    val bitmap: Bitmap = Bitmap.createBitmap(
                        signatureDrawView.width, signatureDrawView.height, Bitmap.Config.ARGB_8888
                    )
                    val canvas: Canvas = Canvas(bitmap)
                    signatureDrawView.setBackgroundColor(Color.WHITE)
                    signatureDrawView.draw(canvas)
                    signatureView.listener?.let { listener ->
                        val signatureWidget = listener as SignatureWidget
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("SignatureWidget", "onSave"),
                            "MY_BUSINESSWIDGET",
                            "Save new signature "
                        )
                        (signatureWidget.item as SignatureItem).saveSignature(bitmap)
                    }
                    // After saving, the drawing is cleared and the preview shows the captured
                    // bitmap.
                    signatureDrawView.clear()
                    signatureView.preview.setImageBitmap(bitmap)
                }
                // Both paths mark the signature view as changed and dismiss it through its
                // callback, if one is set.
                signatureView.haveChanges = true
                signatureView.callback?.dismiss()
            }

            14 -> {
                val it = target as ListItemAdapter
                val item = argument as ListItem
                // Kind 14 forwards the list item to the adapter's click callback.
                it.onItemClick.invoke(item)
            }

            15 -> {
                val it = target as View
                // Kind 15 disables the view before the optional lambda runs, so a second tap
                // cannot trigger it again. Nothing here enables it again.
                it.isEnabled = false
                (argument as ((View) -> Unit)?)?.let { lambda ->
                    lambda(it)
                }
            }

            16 -> {
                val it = target as VoIPLiveCallOutView
                val onDialerClicked: (Boolean) -> Unit =
                    argument as (Boolean) -> Unit
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPLiveCallOutView", "onDialerClicked"),
                    "CALL_OUT",
                    "dialer button of call out call is clicked"
                )
                // Kind 16 treats a visible DTMF panel as an open dialer. It reports false,
                // deselects the dialer button and brings the call controls back. Otherwise it
                // reports true, clears the old digits and swaps the controls for the keypad. The
                // callback runs before the views change.
                if (it.binding.voipCallDialerDtmf.visibility == View.VISIBLE) {
                    onDialerClicked(false)
                    it.binding.voipCallDialer.isSelected = false
                    it.binding.voipCallControls.visibility = View.VISIBLE
                    it.binding.voipCallDialerDtmf.visibility = View.GONE
                } else {
                    onDialerClicked(true)
                    it.binding.voipCallDialer.isSelected = true
                    it.binding.voipCallDialerInput.text.clear()
                    it.binding.voipCallControls.visibility = View.GONE
                    it.binding.voipCallDialerDtmf.visibility = View.VISIBLE
                }
            }

            17 -> {
                val view = target as HighPriorityChannelSpeakerView
                val callId = argument as String
                STWLoggerHelper.LOGGER.d(
                    Pair.create("HighPriorityChannelSpeakerView", "openChannelActivity"),
                    "CHANNEL",
                    "open channelActivity for channelId = $callId"
                )
                // Kind 17 sets NEW_TASK so the view's context can start the activity even when it
                // is not an Activity. CLEAR_TOP brings an existing ChannelCallActivity forward and
                // removes the activities above it.
                val startChannelCallIntent: Intent = Intent(view.context, ChannelCallActivity::class.java).apply {
                    putExtra("call_id", callId)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                // The intent starts with a custom enter and exit animation pair passed as an
                // options bundle.
                val pushInTransitionAnimation: ActivityOptions = ActivityOptions.makeCustomAnimation(view.context, 2130772063, 2130772064)
                view.context.startActivity(
                    startChannelCallIntent,
                    pushInTransitionAnimation.toBundle()
                )
            }

            // Kinds 18 and 19 pass the view model, the message view and the clicked view to the
            // message views' static handlers.
            18 -> MgmReceiveMessageView.handleClick(target as MessageActivityViewModel, argument as MgmReceiveMessageView, v)
            19 -> MgmSendMessageView.handleClick(target as MessageActivityViewModel, argument as MgmSendMessageView, v)
            // Kinds 20 to 24 also forward to static handlers, each with its own casts for the
            // callback or owner, the clicked data and the view.
            20 -> SearchChipsVH.handleClick(target as (Chip) -> Unit, argument as Chip, v)
            21 -> SearchConversationItemVH.handleClick(target as Interaction, argument as ConversationSearchResult, v)
            22 -> SearchMessageItemVH.handleClick(target as Interaction, argument as MessageSearchResult, v)
            23 -> NotificationListAdapter.NotificationViewHolder
                .handleClick(target as NotificationListAdapter, argument as SONotification, v)
            24 -> SchedulingDailyView.handleMenuItemClick(
                target as SchedulingDailyView,
                argument as com.dormeren.smartms.scheduling.ui.view.actionmenu.MenuItem,
                v
            )
            // Kind 25 passes the chosen audio option to the adapter's selection callback only when
            // one is set.
            25 -> ((target as AudioOutputListAdapter).onItemSelected?.invoke(argument as AudioOption))
            26 -> {
                // Kind 26 toggles the dialer the same way as kind 16, on the live-call view and
                // under a different log tag.
                val it = target as VoIPLiveCallView
                val onDialerClicked: (Boolean) -> Unit =
                    argument as (Boolean) -> Unit
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoipLiveCallView", "onDialerClicked"),
                    "AUDIO_LIVE_CALL",
                    "dialer button of call out call is clicked"
                )
                if (it.binding.voipCallDialerDtmf.visibility == View.VISIBLE) {
                    onDialerClicked(false)
                    it.binding.voipCallDialer.isSelected = false
                    it.binding.voipCallControls.visibility = View.VISIBLE
                    it.binding.voipCallDialerDtmf.visibility = View.GONE
                } else {
                    onDialerClicked(true)
                    it.binding.voipCallDialer.isSelected = true
                    it.binding.voipCallDialerInput.text.clear()
                    it.binding.voipCallControls.visibility = View.GONE
                    it.binding.voipCallDialerDtmf.visibility = View.VISIBLE
                }
            }

            27 -> {
                val it = target as app.meetingroom3.MeetingRoomSimpleAdapter
                val meetingRoom = argument as STWMeetingRoom
                // Kind 27 passes the room to the adapter's room callback only when one is set.
                it.onRoomClickListener?.invoke(meetingRoom)
            }

            28 -> {
                val view = target as RecipientItemViewKt
                // Kind 28 throttles clicks. With clickInterval 500 and lastClickTime 1000, a click
                // at 1300 is dropped and one at 1500 goes through. lastClickTime changes only on
                // accepted clicks, so dropped clicks do not push the window forward.
                val now = System.currentTimeMillis()
                // Ignore clicks arriving faster than the view's click interval
                if (now - view.lastClickTime >= view.clickInterval) {
                    val contactData = view.contact
                    (argument as (STWContact?) -> Unit).invoke(contactData)
                    view.lastClickTime = now
                }
            }

            else -> {
                // The fallback branch handles every unlisted kind. A null contact does nothing;
                // otherwise the details screen opens from a new Main-thread scope that no
                // lifecycle owns.
                val context = argument as Context
                val contact = target as STWContact?
                if (contact != null) {
                    CoroutineScope(Dispatchers.Main).launch { ContactUseCase.openContactDetails(context, contact) }
                }
            }
        }
    }
}
