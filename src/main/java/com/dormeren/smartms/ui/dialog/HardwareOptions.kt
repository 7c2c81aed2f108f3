/*
 * Maps each selectable hardware-button action to a numeric option id and a string resource, turned
 * into display text through a Context.
 */
package com.dormeren.smartms.ui.dialog

import android.content.Context

import com.teamontherun.R

/**
 * The shown optionId values run 0 to 4 in declaration order.
 */
enum class HardwareOptions(val optionId: Int, val messageId: Int) {
    NONE(0, R.string.customize_app_select_navigation_bar_tab_none),
    PTT(1, R.string.setting_ppt_control),
    SOS(2, R.string.setting_emergency_alert),
    EMERGENCY_PTT(3, R.string.setting_emergency_call_alert),
    EMERGENCY_AMBIENT_LISTENING(4, R.string.setting_emergency_ambient_listening_call);

    fun getMessage(context: Context): String {
        return context.resources.getString(messageId)
    }
}
