package com.dormeren.smartms.lib.core.api_ktx.account.events

import androidx.annotation.StringDef

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * The account feature states types
 */
@Retention(AnnotationRetention.SOURCE)
@StringDef(AccountEventType.REMOTE_SETTING_CHANGED, AccountEventType.USER_AVAILABILITY_ALLOWED,
    AccountEventType.ROLE_ICON_FEATURE_CHANGED)
/**
 * Applies to value parameters, so lint can check that a String argument is one of these feature
 * state names; retention is source only.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class AccountEventType {
    /**
     * Every value starts with "account.feature", which keeps these states apart from the
     * authentication events.
     */
    companion object {
        /**
         * The remote settings feature state
         */
        const val REMOTE_SETTING_CHANGED = "account.feature.remote.settings.changed"

        /**
         * The user availability feature state
         */
        const val USER_AVAILABILITY_ALLOWED = "account.feature.user.availability.allowed"

        /**
         * The role icon displaying feature state
         */
        const val ROLE_ICON_FEATURE_CHANGED = "account.feature.role.icon.changed"
    }
}
