/*
 * Opens the process creation screen for a template tapped in the template list fragment, after
 * checking that the template is available locally. A template without a UUID is ignored, and an
 * unavailable one only gets a retry toast.
 */
package app.mybusiness.listeners

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import app.messages.MyBusinessNavigationManager
import app.mybusiness2.TemplateListFragment

/**
 * The template list's click listener: a clicked template opens the process creation screen (the
 * favorite toggle is the item view's own).
 */
class TemplateItemClickListener(@JvmField val source: TemplateListFragment) : TemplateClickListener {
    override fun onTemplateClicked(template: STWTemplate) {
        val TAG = Pair.create("TemplateListFragmentKt", "onChildItemClick")
        STWLoggerHelper.LOGGER.i(TAG, "MY_BUSINESS", "Process resource item clicked")
        val templateUUID = template.templateUUID
        if (templateUUID != null) {
            // fails fast when the view model is not initialized yet
            source.mTemplatesViewModel
            // requireContext throws IllegalStateException if the fragment is not attached to a
            // context.
            if (!STWTemplatesApi.isTemplateAvailable(source.requireContext(), templateUUID)) {
                STWLoggerHelper.LOGGER.d(TAG, "MY_BUSINESS", "Template is downloading : can not open process, and retry to download it")
                Toast.makeText(source.activity, R.string.Process_is_downloading_please_try_again, Toast.LENGTH_SHORT).show()
                return
            }
            // The search flag and text are cleared before navigating. This runs even when activity
            // is null and no screen opens below.
            source.mAdapter.isSearching = false
            source.mAdapter.searchText = ""
            source.activity?.let {
                MyBusinessNavigationManager.openProcessCreationActivity(it, templateUUID)
            }
        }
    }
}
