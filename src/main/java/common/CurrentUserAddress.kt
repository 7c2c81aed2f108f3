package common

import account.AccountManager
import core.SdkEnvironment

/**
 * The current user's address: the account's user name (the stored phone number without "+"),
 * which is the user part of the user's "user@domain" address; "" while no account is stored.
 */
fun currentUserAddress(): String = AccountManager.getUserName(SdkEnvironment.sdkState.context)
