package app.mybusiness.listeners

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.mybusiness.view.MyBusinessTemplateItemView
import app.messages.MyBusinessNavigationManager
import mybusiness2.TemplateChildClickListener

class TemplateItemClickListener(@JvmField val itemView: MyBusinessTemplateItemView, @JvmField val type: Int) : View.OnClickListener {
    /**
     * A type of 0 toggles the favorite; any other value opens the template.
     */
    override fun onClick(v: View?) {
        when (type) {
            0 -> itemView.onFavoriteClicked()
            else -> {
                val template = itemView.template
                val templateClickListener = itemView.templateClickListener
                val TAG = Pair.create("TemplateListFragmentKt", "onChildItemClick")
                if (templateClickListener != null) {
                    // The cast throws if the click listener has any other type.
                    val source = (templateClickListener as TemplateChildClickListener).source
                    STWLoggerHelper.LOGGER.i(TAG, "MY_BUSINESS", "Process resource item clicked")
                    if (template != null) {
                        val templateUUID = template.templateUUID
                        if (templateUUID != null) {
                            // fails fast when the view model is not initialized yet
                            source.mTemplatesViewModel
                            // A template that is not yet available shows a toast, and navigation
                            // stops.
                            if (!STWTemplatesApi.isTemplateAvailable(source.requireContext(), templateUUID)) {
                                STWLoggerHelper.LOGGER.d(TAG, "MY_BUSINESS", "Template is downloading : can not open process, and retry to download it")
                                Toast.makeText(source.activity, R.string.Process_is_downloading_please_try_again, Toast.LENGTH_SHORT).show()
                                return
                            }
                            // Search state is reset before leaving, so the list is unfiltered on
                            // return.
                            source.mAdapter.isSearching = false
                            source.mAdapter.searchText = ""
                            // Nothing opens if the fragment is no longer attached to an activity.
                            source.activity?.let {
                                MyBusinessNavigationManager.openProcessCreationActivity(it, templateUUID)
                            }
                        }
                    }
                }
            }
        }
    }
}
