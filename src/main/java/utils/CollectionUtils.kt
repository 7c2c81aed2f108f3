package utils

import account.AccountManager
import android.content.Context
import app.data.entity.PhonesEntity
import database.DatabaseProvider

object CollectionUtils {

    /** The stored phone row of the signed-in account's own number, or null when none is stored. */
    @JvmStatic
    fun getMyPhone(context: Context): PhonesEntity? =
        DatabaseProvider.getInstance(context).phoneDao().getPhoneByNumber(AccountManager.getUserName(context))
}
