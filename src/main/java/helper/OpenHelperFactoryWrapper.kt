package helper

import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * Opens the database through the given helper factory (the encrypted one, kind 2); the kind
 * names the role the wrapper stands in.
 */
class OpenHelperFactoryWrapper(
    private val delegate: SupportSQLiteOpenHelper.Factory,
    @JvmField val kind: Int
) : SupportSQLiteOpenHelper.Factory {

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        delegate.create(configuration)
}
