package app.template.download

import android.content.Context
import android.util.Pair
import app.contact.tasks.SyncTask
import app.data.entity.ProcessTemplateEntity
import app.di.PreferenceStore
import app.media.StringUtil
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import org.json.JSONObject
import scheduler.TaskScheduler
import scheduler.TaskSchedulerHolder

/**
 * The organization's process templates (the server's ProcessTemplates request, stored as sync rows of
 * type 3 by SipReceiveTask, notification 3): "Templates" holds "Added" and "Updated" templates
 * (TemplateId, Version, Label, Description, Icon, CanRepeat, CategoryId, CreationDate,
 * ModificationDate) and the "Removed" template ids. Each added or updated template is stored in
 * process_templates and its package is downloaded (TaskExecutor.downloadTemplate, which unzips it
 * into the template's folder and records its downloaded version); a removed one is deleted.
 */
class TemplatesSyncTask(context: Context) : SyncTask(context) {

    override fun parseAndSaveData(taskId: Long, content: String?, executor: TaskExecutor): Any? {
        if (StringUtil.isBlank(content)) {
            return null
        }
        val body = JSONObject(content!!)
        val templates = body.optJSONObject("Templates")
        val dao = DatabaseProvider.getInstance(context).templateDao()
        for (key in listOf("Added", "Updated")) {
            val list = templates?.optJSONArray(key) ?: continue
            for (i in 0 until list.length()) {
                val json = list.getJSONObject(i)
                val uuid = json.getString("TemplateId")
                val version = json.optInt("Version", 1)
                val stored = dao.getTemplateByUuid(uuid)?.templateEntity
                val entity = ProcessTemplateEntity(
                    uuid, json.optString("Label"), json.optString("Description", null),
                    json.optString("CategoryId", null), version, json.optString("Icon"),
                    if (json.optBoolean("CanRepeat", false)) 1 else 0, stored?.favoriteSet ?: 0,
                    stored?.favoriteRank ?: 0L, stored?.downloadedVersion ?: 0,
                    json.optString("CreationDate", System.currentTimeMillis().toString()),
                    json.optString("ModificationDate", null), stored?.lastUsageDate
                )
                if (stored == null) dao.insertAdapter.insertAndReturnId(entity) else dao.updateTemplate(entity)
                if (entity.downloadedVersion != version) {
                    TaskExecutor.getInstance().downloadTemplate(context, version, uuid)
                }
            }
        }
        val removed = templates?.optJSONArray("Removed")
        for (i in 0 until (removed?.length() ?: 0)) {
            dao.getTemplateByUuid(removed!!.getString(i))?.templateEntity?.let { dao.deleteAdapter.handle(it) }
        }
        Logger.d(Pair.create("TemplatesSyncTask", "parseAndSaveData"), "MY_BUSINESS|TEMPLATE", "templates synced up to ${body.optLong("ToTimestamp")}")
        executor.finishSyncItem(taskId, true)
        return null
    }

    override fun matchesItem(item: Any?): Boolean = false

    override val taskType: Int
        get() = 10

    override fun fetchData(): Any? = null

    override val items: ArrayList<*>?
        get() = DataProvider.getInstance().localDao.querySyncListByType(3)

    override val taskName: String
        get() = "syncTemplates"

    override val priority: Int
        get() = 1

    override val taskRunner: TaskScheduler
        get() = synchronized(TaskSchedulerHolder::class.java) {
            TaskSchedulerHolder.instance ?: TaskScheduler().also { TaskSchedulerHolder.instance = it }
        }

    override fun handleFailure() {
        // The next sign-in asks for all the templates again.
        PreferenceStore.getPreferences(context).put("ProcessTemplatesTimestamp", "0")
    }
}
