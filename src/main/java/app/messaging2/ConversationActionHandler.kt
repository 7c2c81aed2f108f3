/*
 * Routes one callback value to one of four actions, chosen by `type`. Type 0 leaves a
 * conversation. Type 1 adds an incoming message to the notification popup. Type 2 handles a URI
 * picked in a process form. Type 3 stores a push-to-talk channel choice for a numbered slot.
 * `activity` is cast to the class each branch needs, so the caller must pair `type` with a
 * matching object.
 */
package app.messaging2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.callbacks.MultiTargetAction
import app.channel.ChannelAccessoryItemData
import app.media.DateUtil
import app.prefs.PreferenceStore
import app.process3.AttachUriCoroutine
import app.main.MainManager
import app.settings.SettingAccessoriesFragment
import app.util.IntentUtil
import preferences.PreferenceHelper
import com.dormeren.smartms.contact.activity.ContactSelectedActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity
import com.dormeren.smartms.ui.view.customfont.CustomFontButton
import java.io.Serializable
import kotlinx.coroutines.launch

/**
 * Groups several callbacks: [type] selects the callback and [conversationId] carries its int argument
 * (conversation id, request mode, channel slot or base offset).
 */
class ConversationActionHandler(val conversationId: Int,val type:Int,val activity:Any?): (Any?) -> Any {

    /**
     * Each branch casts both `value` and `activity` with `as`, so a mismatched object throws
     * ClassCastException. Type 0 returns Success(true), and every other type returns Unit.
     */
    override fun invoke(value: Any?): Any {
        when(type){
            0 -> {
                val time = value as String?
                val date = if (time.isNullOrEmpty()) null else DateUtil.parseDate(time)
                // Passes a null recipient number. RecipientRemovedHandler passes the removed
                // user's number here instead.
                SmartMSSender.sendServiceMessage(activity as Context, conversationId.toString(), null, date)
                // Dispatched only after the service message call returns.
                MessagingManager.dispatch(ConversationUpdated(conversationId, "conversation.left"))
                return ApiResult.Success(true)
            }
            1 -> {
                val message = value as STWBaseMessage?
                val popupActivity = activity as NotificationMessagePopupActivity
                if (message != null) {
                    val logger = STWLoggerHelper.LOGGER
                    logger.d(Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent"), "MESSAGE",
                        "MESSAGE_RECEIVED  ... conversationId = " + conversationId + " message id" + message.messageId)
                    if (message.messageType == 1) {
                        logger.d(Pair.create("NotificationMessagePopupActivity", "onChanged"), "MESSAGE",
                            "Message is an MGM")
                        // Only messages with box type 2 that are not already in the list (by
                        // `contains`) are inserted, so a repeated delivery adds nothing.
                        if (message.boxType == 2 && !popupActivity.messages.contains(message)) {
                            popupActivity.messages.add(0, message)
                            val adapter = popupActivity.pagerAdapter
                            // The adapter gets a new ArrayList copy. Later changes to `messages`
                            // are not seen until this assignment runs again.
                            adapter.items = ArrayList(popupActivity.messages)
                            adapter.notifyDataSetChanged()
                            // The count is set before the view updates below, so they read the new
                            // size.
                            popupActivity.messageCount = popupActivity.messages.size
                            // a message inserted at the front shifts the displayed page
                            if (popupActivity.keepCurrentPosition) {
                                // For example, while page 3 is shown, inserting at index 0 moves
                                // that message to index 4, and the increment keeps it on screen.
                                popupActivity.currentPosition++
                            }
                            popupActivity.updateCountView()
                            popupActivity.updateCurrentPage(false)
                            popupActivity.updateNavigationViews()
                            popupActivity.refreshActionButton()
                        }
                    }
                }
                return Unit
            }
            2 ->{
                val uri = value as Uri?
                val formActivity = activity as ProcessFormActivity
                // Runs before the null check, so the dialog is dismissed even when no URI came
                // back.
                ProcessFormActivity.dismissLoadingDialog()
                if (uri != null) {
                    // Here `conversationId` is a mode: 1 attaches the URI to the current process,
                    // and any other value forwards it through contact selection.
                    if (conversationId == 1) {
                        val viewModel = formActivity.viewModel
                        // Runs inside the view model's scope, so the attachment coroutine is
                        // cancelled when that view model is cleared.
                        viewModel.viewModelScope.launch {
                            AttachUriCoroutine(formActivity, viewModel.process, uri)
                        }
                    } else {
                        // The launcher key includes the process UUID. The chosen contacts are
                        // passed, with the URI, to MultiTargetAction in mode 9.
                        val launcher = IntentUtil.registerActivityResultLauncher(formActivity,
                            "forward- " + formActivity.viewModel.processUUID) { result ->
                            MultiTargetAction(null, formActivity, 9, uri).invoke(result)
                        }
                        val fabIcon: Int? = 2131231528
                        STWLoggerHelper.LOGGER.i(Pair.create("ContactUseCase", "getSelectContactIntent"), "MESSAGE",
                            "select contacts with current contacts size = null - canSelectMe = null")
                        val intent = Intent(formActivity, ContactSelectedActivity::class.java)
                        // Both extras are set explicitly to null.
                        intent.putExtra("can_select_me", null as Serializable?)
                        intent.putExtra("custom_contact_fab", fabIcon as Serializable?)
                        // If no launcher was returned, no contact screen opens and the URI is
                        // dropped.
                        launcher?.launch(intent)
                    }
                }
                return Unit
            }
            3 -> {
                val item = value as ChannelAccessoryItemData?
                val fragment = activity as SettingAccessoriesFragment
                STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment",
                    "setChannelFragmentForActuatorButtons"), "SETTINGS|SETTINGS_USER",
                    "selected channel changed, accessoryItemData = $item")
                var channelName: String? = fragment.getString(2132018937)
                val channelId: String
                // A null item stores an empty channel id and shows the name from `getString` in
                // place of a channel name.
                if (item != null) {
                    channelId = item.id.toString()
                    channelName = item.name
                } else {
                    channelId = ""
                }
                // `conversationId` is a slot from 1 to 6. Each slot writes its own preference key
                // and updates the button at index slot − 1; for example, slot 3 writes
                // "settingPttTwoChannelThree" and button 2. Other values write nothing, but the
                // key list below is still rebuilt.
                when (conversationId) {
                    1 -> {
                        PreferenceHelper.getInstance(fragment.context).putString("settingPttTwoChannelOne", channelId)
                        // `getOrNull` skips the label update when the button list is null or
                        // shorter than the slot.
                        if (fragment.usbChannelButtons?.getOrNull(0) != null) {
                            (fragment.usbChannelButtons!![0] as CustomFontButton).text = channelName
                        }
                    }
                    2 -> {
                        PreferenceHelper.getInstance(fragment.context).putString("settingPttTwoChannelTwo", channelId)
                        if (fragment.usbChannelButtons?.getOrNull(1) != null) {
                            (fragment.usbChannelButtons!![1] as CustomFontButton).text = channelName
                        }
                    }
                    3 -> {
                        PreferenceHelper.getInstance(fragment.context).putString("settingPttTwoChannelThree", channelId)
                        if (fragment.usbChannelButtons?.getOrNull(2) != null) {
                            (fragment.usbChannelButtons!![2] as CustomFontButton).text = channelName
                        }
                    }
                    4 -> {
                        PreferenceHelper.getInstance(fragment.context).putString("settingPttTwoChannelFour", channelId)
                        if (fragment.usbChannelButtons?.getOrNull(3) != null) {
                            (fragment.usbChannelButtons!![3] as CustomFontButton).text = channelName
                        }
                    }
                    5 -> {
                        PreferenceHelper.getInstance(fragment.context).putString("settingPttTwoChannelFive", channelId)
                        if (fragment.usbChannelButtons?.getOrNull(4) != null) {
                            (fragment.usbChannelButtons!![4] as CustomFontButton).text = channelName
                        }
                    }
                    6 -> {
                        PreferenceHelper.getInstance(fragment.context).putString("settingPttTwoChannelSix", channelId)
                        if (fragment.usbChannelButtons?.getOrNull(5) != null) {
                            (fragment.usbChannelButtons!![5] as CustomFontButton).text = channelName
                        }
                    }
                    else -> {
                    }
                }
                val channelManager = MainManager.getInstance()
                // Clears the old list object before it is replaced, so any code still holding it
                // sees it empty.
                channelManager.pttChannelSettingKeys.clear()
                // Rebuilt from all six stored values, in slot order One to Six. `listOfNotNull`
                // drops any null result, so the list can hold fewer than six entries.
                channelManager.pttChannelSettingKeys = ArrayList(listOfNotNull(PreferenceHelper.getInstance(fragment.requireContext()).getString("settingPttTwoChannelOne", ""),
                    PreferenceHelper.getInstance(fragment.requireContext()).getString("settingPttTwoChannelTwo", ""), PreferenceHelper.getInstance(fragment.requireContext()).getString("settingPttTwoChannelThree", ""),
                    PreferenceHelper.getInstance(fragment.requireContext()).getString("settingPttTwoChannelFour", ""), PreferenceHelper.getInstance(fragment.requireContext()).getString("settingPttTwoChannelFive", ""),
                    PreferenceHelper.getInstance(fragment.requireContext()).getString("settingPttTwoChannelSix", "")))
                return Unit
            }
            else ->{
                // Unknown types do nothing.
                return Unit
            }
        }

    }

}
