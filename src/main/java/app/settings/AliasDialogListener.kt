/*
 * Handles the alias dialog's positive answer. The alias field is dimmed and disabled, the entered
 * text is trimmed, shown and sent as the user's custom alias, and AliasUpdateCallback later
 * restores the field when the request ends.
 */
package app.settings

import android.util.Pair
import app.dialog.DialogResultListener
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Dialog result listener used for alias dialog actions.
 *
 * Trims the entered alias, shows it and sends it as the new
 * user custom alias.
 */
class AliasDialogListener(private val fragment: SettingAccountFragment) : DialogResultListener {
    override fun onPositiveClick(alias: String) {
        fragment.binding.userAlias.setAlpha(0.3f)
        fragment.binding.userAlias.isEnabled = false

        val str: CharSequence = alias
        var startIndex = 0
        var endIndex = str.length - 1
        var startFound = false

        // Walks inward from both ends, treating any character at or below the space character as
        // blank. For example, "  ab " gives startIndex 2 and endIndex 3, so subSequence(2, 4) is
        // "ab". An empty or all-blank alias ends with startIndex one past endIndex, which yields
        // an empty string.
        while (startIndex <= endIndex) {
            val index = if (startFound) endIndex else startIndex
            val match = str[index] <= ' '
            if (!startFound) {
                if (!match) {
                    startFound = true
                } else {
                    startIndex++
                }
            } else {
                if (!match) {
                    break
                } else {
                    endIndex--
                }
            }
        }
        val trimmedCharSeq = str.subSequence(startIndex, endIndex + 1)
        val trimmedAlias = trimmedCharSeq.toString()
        fragment.binding.userAlias.text = trimmedAlias
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccountFragment", "showAliasDialog"), "UserSettings", "Send request to change user alias")

        STWAccountSettings.getInstance().updateUserCustomAlias(fragment.activity!!, trimmedAlias, AliasUpdateCallback(fragment))
    }

    override fun onNegativeClick() {
        /*no op*/
    }
}
