/*
 * Shows single-choice dialogs for picking a button action option and a push-to-talk channel. Each
 * function launches a coroutine on the IO dispatcher to load the choices and the saved selection
 * from PreferenceHelper. It then switches to the main dispatcher to build and show a
 * MaterialAlertDialog. The current choice lives in a Ref holder that the item listener updates and
 * the positive button reads. Only the positive button hands it to updateUi, on the main thread.
 * Both functions return the launched Job and save nothing themselves.
 */
package com.dormeren.smartms.ui.dialog

import android.content.Context
import android.util.Pair
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.teamontherun.R
import hardwareoptions.BLEButtonActionOptionsList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import preferences.PreferenceHelper

/**
 * sourceOption 0 and 1 read settingButtonActionOne and settingButtonActionTwo with default -1. Any
 * other value reads settingSosActionButton with default 4 and loads option list 2. The saved id
 * becomes a row index through indexOf over optionId.
 */
fun showOptionListDialog(
    sourceOption: Int, context: Context, updateUi: (HardwareOptions) -> Unit
) = CoroutineScope(Dispatchers.IO).launch {
    val checkedItem = Ref.IntRef()
    val list = when (sourceOption) {
        0 -> {
            val selectedOptionId = PreferenceHelper.getInstance(context).getInt("settingButtonActionOne", -1)
            BLEButtonActionOptionsList.getOptionsList(context, 0).also { options ->
                checkedItem.element = options.map { each -> each.optionId }.indexOf(selectedOptionId)
            }
        }
        1 -> {
            val selectedOptionId = PreferenceHelper.getInstance(context).getInt("settingButtonActionTwo", -1)
            BLEButtonActionOptionsList.getOptionsList(context, 1).also { options ->
                checkedItem.element = options.map { each -> each.optionId }.indexOf(selectedOptionId)
            }
        }
        else -> {
            val selectedOptionId = PreferenceHelper.getInstance(context).getInt("settingSosActionButton", 4)
            BLEButtonActionOptionsList.getOptionsList(context, 2).also { options ->
                checkedItem.element = options.map { each -> each.optionId }.indexOf(selectedOptionId)
            }
        }
    }
    // indexOf gives -1 when no option carries the saved id, for example the default -1, so the
    // first row is preselected instead.
    if (checkedItem.element < 0) {
        checkedItem.element = 0
    }
    val selectedOption = Ref.ObjectRef<HardwareOptions>()
    // Seeding with the preselected row means pressing OK without touching the list returns that
    // row.
    selectedOption.element = list[checkedItem.element]
    // The dialog must be built and shown on the main thread. The negative button adds nothing
    // beyond the dialog's own dismissal.
    withContext(Dispatchers.Main) {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.setting_ble_button_action_option_popup_title)
            .setSingleChoiceItems(
                list.map { each -> context.getString(each.titleResId) }.toTypedArray(), checkedItem.element
            ) { _, which ->
                selectedOption.element = list[which]
            }
            .setPositiveButton(R.string.global_positive) { _, _ ->
                selectedOption.element?.let { updateUi(it) }
            }
            .setNegativeButton(R.string.global_negative) { _, _ ->
            }
            .show()
    }
}

/**
 * isForPTTOne selects between settingPttOneChannel and settingPttTwoChannel for the preselected
 * row. The picked channel is only reported through updateUi.
 */
fun showChannelLisDialog(
    context: Context, isForPTTOne: Boolean, updateUi: (STWVoipChannel) -> Unit
) = CoroutineScope(Dispatchers.IO).launch {
    // When this returns null, channels stays null and a warning is logged. The main-thread block
    // then logs again and shows no dialog.
    val voipChannels = STWCallApi.getListOfAllVoipChannelsWithoutDenyToTransmit(context, true, true, "")
    val channels = Ref.ObjectRef<List<STWVoipChannel>>()
    voipChannels?.let { list ->
        // An empty channel heads the list as the "no channel" choice
        channels.element = listOf(STWVoipChannel()) + list
    } ?: STWLoggerHelper.LOGGER.w(Pair.create("DialogUtilKt", "displayDialog"), "DIALOG", "channel list is empty")
    withContext(Dispatchers.Main) {
        channels.element?.let { channelsList ->
            val selectedChannelId = if (isForPTTOne) {
                PreferenceHelper.getInstance(context).getString("settingPttOneChannel", "")
            } else {
                PreferenceHelper.getInstance(context).getString("settingPttTwoChannel", "")
            }
            // An empty or missing saved id selects index 0, the leading empty channel. Otherwise
            // the string is parsed with toLong and matched on channelSessionId. For example, "42"
            // selects the channel whose session id is 42.
            var selectedElementId = if (selectedChannelId.isNullOrEmpty()) {
                0
            } else {
                channelsList.indexOfFirst { it.channelSessionId == selectedChannelId.toLong() }
            }
            // A saved channel that is no longer available falls back to the first entry
            if (selectedElementId < 0) {
                selectedElementId = 0
            }
            val selectedChannel = Ref.ObjectRef<STWVoipChannel>()
            selectedChannel.element = channelsList[selectedElementId]
            MaterialAlertDialogBuilder(context)
                .setTitle(R.string.setting_ble_button_action_option_popup_title)
                .setSingleChoiceItems(
                    channelsList.map {
                        // Entries without a display name, including the leading empty channel,
                        // show the placeholder string instead.
                        if (!it.channelDisplayName.isNullOrEmpty()) it.channelDisplayName
                        else context.getString(R.string.settings_selected_empty_channel)
                    }.toTypedArray(),
                    selectedElementId
                ) { _, which ->
                    selectedChannel.element = channelsList[which]
                }
                .setPositiveButton(R.string.global_positive) { dialog, _ ->
                    dialog.dismiss()
                    // If the leading empty channel was picked, that empty STWVoipChannel is passed
                    // to updateUi unchanged.
                    updateUi(selectedChannel.element)
                }
                .setNegativeButton(R.string.global_negative) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        } ?: STWLoggerHelper.LOGGER.w(Pair.create("DialogUtilKt", "displayDialog"), "DIALOG", "channel list is empty")
    }
}
