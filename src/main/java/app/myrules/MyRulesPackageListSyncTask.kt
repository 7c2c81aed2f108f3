package app.myrules

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Pair
import app.contact.tasks.SyncTask
import app.contacts.LocalDao
import app.di.PreferenceStore
import app.json.JsonSerializer
import app.media.StringUtil
import app.template.download.TaskExecutor
import bus.MyRulesEventBus
import com.dormeren.smartms.lib.core.api_ktx.myrules.events.MyRulesEvents
import com.dormeren.smartms.lib.core.api_ktx.myrules.events.MyRulesStatusEvents
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.provider.MyRulesPackageDataProvider
import com.dormeren.smartms.lib.core.data.sync.item.MyRulesPackagesListMessage
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import myrules.MyRulesPackageStore
import scheduler.TaskScheduler
import scheduler.TaskSchedulerHolder

/**
 * The user's My Rules (tools) packages (the server's MyRulesPackageList request, stored as sync rows
 * of type 14 by ParseRequestTask, event 328): the list replaces the my_rules_package rows (a package
 * still listed keeps its favourite mark), "have_my_rules_packages" and the list's timestamp are
 * stored, and the package-list listeners are told; a change of the feature's status is posted as
 * MyRulesStatusEvents, on which the main manager sets the My Rules module up (MyRulesSetup).
 */
class MyRulesPackageListSyncTask(context: Context) : SyncTask(context) {

    override fun parseAndSaveData(taskId: Long, content: String?, executor: TaskExecutor): Any? {
        if (StringUtil.isBlank(content)) {
            return null
        }
        val message = JsonSerializer().fromJson(MyRulesPackagesListMessage::class.java, content)
        val packages = message?.myRulesPackageList.orEmpty().filterNotNull()
        val favorites = LocalDao.queryFavoritePackages().map { it.packageUuid }.toSet()
        val db = DatabaseProvider.getDatabase(context).openHelper.writableDatabase
        db.beginTransaction()
        try {
            db.delete("my_rules_package", null, arrayOf<Any?>())
            for (item in packages) {
                val values = ContentValues()
                values.put("package_uuid", item.packageUuid)
                values.put("type", item.type ?: "")
                values.put("label", item.label ?: "")
                values.put("description", item.description)
                values.put("user_uri", item.userUri)
                values.put("translated_labels", item.translatedLabels)
                values.put("last_modification_date", item.lastModificationDate ?: "0")
                values.put("icon_timestamp", item.iconTimestamp ?: "0")
                values.put("is_favorite", if (item.packageUuid in favorites) 1 else 0)
                db.insert("my_rules_package", SQLiteDatabase.CONFLICT_REPLACE, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        MyRulesPackageDataProvider.cache.clear()
        val preferences = PreferenceStore.getPreferences(context)
        val enabled = packages.isNotEmpty()
        val wasEnabled = preferences.getBoolean("have_my_rules_packages", false)
        preferences.putBoolean("have_my_rules_packages", enabled)
        preferences.putString("MyRulesPackageListTimestamp", (message?.lastModificationDate ?: 0L).toString())
        Logger.d(Pair.create("MyRulesPackageListTask", "parseAndSaveData"), "MY_RULES", "stored ${packages.size} packages")
        executor.finishSyncItem(taskId, true)
        MyRulesPackageStore.dispatchPending()
        MyRulesEventBus.dispatchEvent(MyRulesEvents(true))
        if (enabled != wasEnabled) {
            MyRulesEventBus.dispatchEvent(MyRulesStatusEvents(enabled))
        }
        return null
    }

    override fun matchesItem(item: Any?): Boolean = false

    override val taskType: Int
        get() = 14

    override fun fetchData(): Any? = null

    override val items: ArrayList<*>?
        get() = DataProvider.getInstance().localDao.querySyncListByType(14)

    override val taskName: String
        get() = "MyRulesPackageListTask"

    override val priority: Int
        get() = 10

    override val taskRunner: TaskScheduler
        get() = synchronized(TaskSchedulerHolder::class.java) {
            TaskSchedulerHolder.instance ?: TaskScheduler().also { TaskSchedulerHolder.instance = it }
        }

    override fun handleFailure() {
        // The next sign-in asks for the whole list again.
        PreferenceStore.getPreferences(context).putString("MyRulesPackageListTimestamp", "0")
    }
}
