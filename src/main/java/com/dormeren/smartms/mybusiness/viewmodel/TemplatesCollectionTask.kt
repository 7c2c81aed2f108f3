/*
 * Collects the template flow while the lifecycle is resumed and turns each emitted list into UI
 * updates. Each list is copied and sorted by category name, and with search text only grouped
 * matches reach updateUi. Otherwise favorites go to updateFavUiList by rank, then capped
 * newest-first recent templates, relabelled with recentCategory, are prepended and grouped for
 * updateUi. Both callbacks run on Dispatchers.Main.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateTabModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.process3.TemplatesListViewModel

internal class TemplatesCollectionTask(
    val lifecycle: Lifecycle,
    val context: Context,
    val searchContent: String?,
    val recentTemplateMaxSize: Int,
    val updateFavUiList: (List<STWTemplate>) -> Unit,
    val recentCategory: STWTemplateCategory?,
    val updateUi: (List<STWTemplateTabModel>) -> Unit,
    val viewModel: TemplatesListViewModel,
) {
    /**
     * Suspends until the lifecycle is destroyed; the flow is requested and collected afresh on
     * each resume and cancelled when the state drops below RESUMED.
     */
    suspend operator fun invoke() {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            STWTemplatesApi.getAllTemplatesAsFlow(
                context,
                searchKeyword = searchContent
            ).collect {
                processTemplates(it)
            }
        }
    }

    private suspend fun processTemplates(templates: List<STWTemplate>?) {
        // A null emission is skipped, so the UI keeps whatever it last showed.
        if (templates == null) return

        val recentSize = recentTemplateMaxSize
        val recentCat = recentCategory

        // Sorting happens on a copy, so the favorites and recent filters below still see templates
        // in emitted order.
        val untrainedTemplateList = templates.toMutableList()
        if (untrainedTemplateList.size > 1) {
            //sort them by Category name (A-Z)
            untrainedTemplateList.sortWith(CategoryNameComparator())
        }

        // Any non-empty search text, even blanks, shows only grouped matches and skips the
        // favorites and recent sections.
        if (searchContent.isNullOrEmpty().not()) {
            withContext(Dispatchers.Main) {
                updateUi(viewModel.groupByCategory(untrainedTemplateList).orEmpty().filterNotNull())
            }
            return
        }

        val favUiList = templates.filter { it.favoriteSet }

        withContext(Dispatchers.Main) {
            //update ui
            updateFavUiList(favUiList.sortedWith(FavoriteRankComparator()))
        }

        val recentList = templates.filter {
            it.lastUsageDate != null
        }.sortedWith(LastUsageDateComparator())

        // Keeps only the newest recentSize entries: with a cap of 5 and 8 dated templates, the
        // first 5 remain.
        val recentUi =
            if (recentList.size > recentSize) recentList.subList(0, recentSize) else recentList

        val recentUiList = recentUi.map {
            // Category is set on the copy() result, so the template keeps its own category where
            // it appears in untrainedTemplateList.
            it.copy().apply { category = recentCat }
        }
        withContext(Dispatchers.Main) {
            // Recent entries precede the sorted list; a null result from groupByCategory becomes
            // empty and null groups are dropped.
            updateUi(viewModel.groupByCategory(recentUiList + untrainedTemplateList).orEmpty().filterNotNull())
        }
    }
}
