package app.util9

import app.data.entity.ThreadEntity
import com.dormeren.smartms.lib.core.data.db.room.dao.MessageDao
import com.dormeren.smartms.lib.core.data.db.room.dao.ThreadDao
import core.SdkEnvironment
import database.DatabaseProvider

/**
 * The message and thread DAOs of the SDK database, for the emergency alert-off paths. These are the
 * DAO members of the R8-merged ChannelMenuBuilder companion, as a class of their own (same
 * bodies).
 */
object MessageStoreDaos {

    /** The DAO through which messages are saved and queued for resend. */
    @JvmStatic
    fun getMessageResendDao(): MessageDao {
        return DatabaseProvider.getInstance(
            SdkEnvironment.sdkState.context
        ).messageDao()
    }

    @JvmStatic
    fun getCacheDao(): ThreadDao {
        return DatabaseProvider.getInstance(
            SdkEnvironment.sdkState.context
        ).threadDao()
    }

    /** The thread row with this id, or null. */
    @JvmStatic
    fun getStoredItemById(messageId: Int): ThreadEntity? {
        return getCacheDao().findById(messageId)
    }
}
