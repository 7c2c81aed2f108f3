/*
 * Groups the string keys for account login and registration events under a source-only @StringDef
 * annotation, so lint can check that an annotated String is one of the eight listed values. Each
 * value is a dotted key starting with "account.login" or "account.registration", and login
 * synchronization has separate started and finished keys. With SOURCE retention the annotation is
 * not kept in class files, so only the constants exist at run time.
 */
package com.dormeren.smartms.lib.core.api_ktx.account.events

import androidx.annotation.StringDef

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * The account authentication events types
 */
@Retention(AnnotationRetention.SOURCE)
@StringDef(AccountAuthenticationEvents.LOGIN_SUCCESS, AccountAuthenticationEvents.LOGIN_ERROR,
    AccountAuthenticationEvents.LOGIN_SYNCHRONIZATION_STARTED, AccountAuthenticationEvents.LOGIN_SYNCHRONIZATION_FINISHED,
    AccountAuthenticationEvents.REGISTRATION_SUCCESS, AccountAuthenticationEvents.REGISTRATION_ERROR,
    AccountAuthenticationEvents.REGISTRATION_SERVICE_ORGANIZATION_SUCCESS,
    AccountAuthenticationEvents.REGISTRATION_SERVICE_CONFIGURATION_SUCCESS)
/**
 * TYPE target means the annotation is written on a type use, such as a String in a signature, not
 * on a declaration.
 */
@Target(AnnotationTarget.TYPE)
annotation class AccountAuthenticationEvents {
    companion object {
        /**
         * Login success event
         */
        const val LOGIN_SUCCESS = "account.login.success"

        /**
         * Login error event
         */
        const val LOGIN_ERROR = "account.login.error"

        /**
         * Starting the login synchronization
         */
        const val LOGIN_SYNCHRONIZATION_STARTED = "account.login.synchronization.started"

        /**
         * Ending the login synchronization
         */
        const val LOGIN_SYNCHRONIZATION_FINISHED = "account.login.synchronization.finished"

        /**
         * Registration success event
         */
        const val REGISTRATION_SUCCESS = "account.registration.success"

        /**
         * Registration error event
         */
        const val REGISTRATION_ERROR = "account.registration.error"

        /**
         * Account service organization success event
         */
        const val REGISTRATION_SERVICE_ORGANIZATION_SUCCESS = "account.registration.service.organization.success"

        /**
         * Account service configuration success event
         */
        const val REGISTRATION_SERVICE_CONFIGURATION_SUCCESS = "account.registration.service.configuration.success"
    }
}
