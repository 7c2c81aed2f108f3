/*
 * Fetches process filter rows for one type and a single resource id and builds ProcessFilterData
 * from the first row through TemplateRepository.alternateInstance, or returns null when no row
 * matches.
 */
package app.mybusiness.process

import android.content.Context
import database.DatabaseProvider
import app.flow.TemplateRepository
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData

suspend fun lookupProcess(context: Context, type: Int, resourceId: Int): ProcessFilterData? {

    val transformer = TemplateRepository.alternateInstance
    val processEntities = DatabaseProvider.getInstance(context).processFilterDao()
        .fetch(type, intArrayOf(resourceId))
    return if (processEntities.isEmpty()) null else transformer.buildProcessFilterData(
        processEntities[0], context
    )
}
