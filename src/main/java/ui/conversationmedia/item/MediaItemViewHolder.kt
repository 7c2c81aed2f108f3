/*
 * Handles taps and long presses on one item in a conversation's media screen, which has three
 * sub-tabs. On a tap, the holder reads the sub-tab index from the view behind the listener and
 * checks whether that tab's adapter is in mode 1, which the logs call DELETE. In mode 1 a tap
 * toggles the item's checkbox and its place in the view's selection. Otherwise tab 0 opens a media
 * preview, tab 1 opens a file whose attachment status is 5, and tab 2 routes a link to a shared
 * channel, a meeting room or an external viewer. A long press puts the view into mode 1 and
 * selects the item.
 */
package ui.conversationmedia.item

import android.content.Intent
import android.net.Uri
import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.callback.SwitchCallbackAdapter
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.data.item.LinkAttachment
import com.dormeren.smartms.ui.activity.ConversationMediaActivity
import com.dormeren.smartms.ui.view.conversationMedia.BaseMediaItemView
import kotlinx.coroutines.launch
import media.ConversationMediaItemListener
import media.MediaItemListener
import app.jitsi.OpenRoomHandler
import app.util.CommonUtil
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import app.util.IntentUtil2
import app.util.StringUtils

/**
 * mediaItemView must not be null when the holder is built, because it is passed with !! to
 * RecyclerView.ViewHolder; the listener must be a ConversationMediaItemListener, since both
 * handlers cast it to that type.
 */
class MediaItemViewHolder(@JvmField val mediaItemView: BaseMediaItemView?, listener: ConversationMediaItemListener?) : RecyclerView.ViewHolder(mediaItemView!!), View.OnClickListener, View.OnLongClickListener {

    /**
     * The field is typed MediaItemListener, but both handlers cast it back to
     * ConversationMediaItemListener to reach its view, which holds the tab index, the adapters and
     * the selection.
     */
    @JvmField
    val listener: MediaItemListener? = listener

    /**
     * One holder instance serves as both the click and the long-click handler for its item view.
     */
    init {
        mediaItemView?.setOnClickListener(this)
        mediaItemView?.setOnLongClickListener(this)
    }

    override fun onClick(view: View) {
        if (listener != null) {
            // The position is only logged; the item is identified by mediaItemView.attachment, not
            // by this index.
            val position = adapterPosition
            val conversationMediaItemListener = listener as ConversationMediaItemListener
            STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "onMediaItemClick"), "CUSTOM_VIEW", "on item click for position = " + position)
            val view1 = conversationMediaItemListener.view

            // Each tab checks the mode of its own adapter (media, docs or links), so selection
            // mode is decided per tab; an index other than 0, 1 or 2 does nothing.
            when (view1.subTabIndex) {
                0 -> {
                    // The checkbox flip and addOrRemoveAttachmentSelected run together, so the
                    // visible check stays in step with the view's selected set.
                    if (view1.mediaAdapter != null && view1.mediaAdapter.mode == 1) {
                        STWLoggerHelper.LOGGER.i(Pair.create("ConversationAllMediaView", "onMediaItemClick"), "CUSTOM_VIEW", "mSubTabSelected = SWITCH_LEFT , is click on mode = DELETE")
                        if (mediaItemView != null) {
                            mediaItemView.setCheck(!mediaItemView.checkBox.isChecked)
                            view1.addOrRemoveAttachmentSelected(mediaItemView.attachment)
                        }
                    } else {
                        STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "onMediaItemClick"), "CUSTOM_VIEW", "mSubTabSelected = SWITCH_LEFT")
                        IntentUtil2.openMediaPreviewAttachment(view1.context, mediaItemView!!.attachment, 1819)
                    }
                }
                1 -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "onMediaItemClick"), "CUSTOM_VIEW", "mSubTabSelected = SWITCH_CENTER")
                    if (view1.docsAdapter != null && view1.docsAdapter.mode == 1) {
                        STWLoggerHelper.LOGGER.i(Pair.create("ConversationAllMediaView", "onMediaItemClick"), "CUSTOM_VIEW", "mSubTabSelected = SWITCH_CENTER , is click on mode = DELETE")
                        if (mediaItemView != null) {
                            mediaItemView.setCheck(!mediaItemView.checkBox.isChecked)
                            view1.addOrRemoveAttachmentSelected(mediaItemView.attachment)
                        }
                    } else if (mediaItemView != null && mediaItemView.attachment != null && mediaItemView.attachment.attachmentStatus == 5) {
                        val context = view1.context
                        val attachment = mediaItemView.attachment
                        STWLoggerHelper.LOGGER.i(Pair.create("IntentUtil", "openFileAttachment"), "ATTACHMENT", "File Attachment Preview is pressed")
                        if (attachment.attachmentStatus == 5) {
                            val attachmentUri = attachment.attachmentUri
                            // A missing Uri stops here with a toast instead of building an intent
                            // for nothing.
                            if (attachmentUri == null) {
                                Toast.makeText(context, 2132017258, Toast.LENGTH_SHORT).show()
                                return
                            }
                            var mimeType: String? = attachment.mimeType
                            STWLoggerHelper.LOGGER.d(Pair.create("IntentUtil", "openFileAttachment"), "ATTACHMENT", "File Attachment Preview mimeType :" + mimeType)
                            // Fall back to the content resolver when the attachment carries no mime type
                            if (StringUtils.isEmpty(mimeType)) {
                                mimeType = context.contentResolver.getType(attachmentUri)
                            }
                            // If neither the attachment nor the content resolver supplies a type,
                            // only a warning is logged and no file is opened.
                            if (StringUtils.isEmpty(mimeType)) {
                                STWLoggerHelper.LOGGER.w(Pair.create("IntentUtil", "openFileAttachment"), "SETTINGS|SETTINGS_USER", "mimeType is empty")
                                return
                            }
                            IntentUtil2.openFile(context, attachmentUri, mimeType)
                        }
                    } else {
                        STWLoggerHelper.LOGGER.w(Pair.create("ConversationAllMediaView", "onMediaItemClick"), "CUSTOM_VIEW", "attachment not download")
                    }
                }
                2 -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "onMediaItemClick"), "CUSTOM_VIEW", "mSubTabSelected = SWITCH_RIGHT")
                    if (view1.linksAdapter != null && view1.linksAdapter.mode == 1) {
                        STWLoggerHelper.LOGGER.i(Pair.create("ConversationAllMediaView", "onMediaItemClick"), "CUSTOM_VIEW", "mSubTabSelected = SWITCH_RIGHT , is click on mode = DELETE")
                        if (mediaItemView != null) {
                            mediaItemView.setCheck(!mediaItemView.checkBox.isChecked)
                            view1.addOrRemoveAttachmentSelected(mediaItemView.attachment)
                        }
                    } else if (mediaItemView != null && mediaItemView.attachment != null && !StringUtils.isEmpty((mediaItemView.attachment as LinkAttachment).link)) {
                        // Link type 2: shared channel link
                        if ((mediaItemView.attachment as LinkAttachment).linkType == 2) {
                            val sharedChannelViaLinkAllowed = STWCallApi.isSharedChannelViaLinkAllowed(view1.context)
                            STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "onMediaItemClick"), "CUSTOM_VIEW", "isSharedChannelAllowed  =" + sharedChannelViaLinkAllowed)
                            // If shared channels are not allowed or the id is null, control falls
                            // through to the meeting and browser handling below.
                            if (sharedChannelViaLinkAllowed && mediaItemView.attachment.attachmentId != null) {
                                val context = view1.context
                                val conversationId = view1.currentThreadId
                                // attachmentId holds the channel number as text, for example "42"
                                // becomes channel 42.
                                val channelId = Integer.parseInt(mediaItemView.attachment.attachmentId)
                                // In direct mode the tap ends with a toast and does not fall back
                                // to opening the link.
                                if (STWCallApi.isDirectModeActive()) {
                                    STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "connectToSharedChannel"), "VOIP", "Direct Mode is active : connect to shared channel via link is not allowed ! ")
                                    Toast.makeText(context, 2132017887, Toast.LENGTH_SHORT).show()
                                    return
                                }
                                val mMainApplicationCoroutineScope = MainApplication.mMainApplicationCoroutineScope
                                // The connect call runs in the application's coroutine scope, not
                                // the holder's, and the tap returns at once.
                                mMainApplicationCoroutineScope.launch { STWMessagesApi.connectToSharedChannel(context, conversationId, channelId, null) }
                                return
                            }
                        }
                        STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "onMediaItemClick"), "CUSTOM_VIEW", "mBaseAttachment is meeting room=" + (mediaItemView.attachment as LinkAttachment).linkType)
                        // Link types 3 and 1: meeting links, opened in-app when allowed
                        if ((mediaItemView.attachment as LinkAttachment).linkType == 3 || (mediaItemView.attachment as LinkAttachment).linkType == 1) {
                            val meetingRoomAllowed = STWCallApi.isMeetingRoomAllowed(view1.context)
                            STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "onMediaItemClick"), "CUSTOM_VIEW", "mConferenceListener!=null  =" + (view1.conferenceListener != null))
                            if (meetingRoomAllowed) {
                                val conferenceListener = view1.conferenceListener
                                if (conferenceListener != null) {
                                    val link = (mediaItemView.attachment as LinkAttachment).link
                                    // This relies on the conference listener being a
                                    // SwitchCallbackAdapter whose target is the
                                    // ConversationMediaActivity that OpenRoomHandler needs.
                                    val activity = (conferenceListener as SwitchCallbackAdapter).target as ConversationMediaActivity
                                    OpenRoomHandler(activity).openRoom(link)
                                    return
                                }
                            }
                        }
                        // This is reached by type 2 links that were not connected, meeting links
                        // that were not allowed or had no listener, and every other link type.
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(CommonUtil.normalizeUrl((mediaItemView.attachment as LinkAttachment).link))
                            view1.context.startActivity(intent)
                        } catch (e: Exception) {
                            STWLoggerHelper.LOGGER.w(Pair.create("ConversationAllMediaView", "onMediaItemClick"), "ATTACHMENT", " Exception press :" + e.message)
                            Toast.makeText(view1.context, R.string.error_browser, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * For example, a long press on an unchecked item sets mode 1, checks the item and adds it; a
     * later tap on it in onClick unchecks it and removes it.
     */
    override fun onLongClick(view: View): Boolean {
        if (listener != null) {
            val position = adapterPosition
            val conversationMediaItemListener = listener as ConversationMediaItemListener
            STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "onMediaItemLongClick"), "CUSTOM_VIEW", "On item long click for position = " + position)
            val view1 = conversationMediaItemListener.view
            // It passes 1, the same value onClick reads from the current tab's adapter to decide
            // on selection mode.
            view1.setMode(1)
            if (mediaItemView != null && !mediaItemView.checkBox.isChecked) {
                mediaItemView.setCheck(true)
                // This toggles, so it only runs for an item that is not already selected.
                view1.addOrRemoveAttachmentSelected(mediaItemView.attachment)
            }
        }
        // Returning true consumes the long click, so the click does not also fire.
        return true
    }
}
