package app.mybusiness2

import android.content.Context
import android.util.Pair
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.messages.MyBusinessNavigationManager
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import dialogs.DialogHelper
import kotlinx.coroutines.launch

/**
 * Starting a new process (the process list's add button, ProcessListFragment.startNewProcess, and
 * the tab list's "create process", ProcessByTabActivity.onAddClick): a process is created from a
 * template, so the stored templates are offered in a list and the chosen one opens
 * ProcessFormActivity in creation mode. With no template stored, a toast says there is none.
 */
object NewProcessChooser {

    @JvmStatic
    fun show(owner: LifecycleOwner, context: Context) {
        owner.lifecycleScope.launch {
            val templates = STWTemplatesApi.getAllTemplates(context).filter { it.templateUUID != null }
            STWLoggerHelper.LOGGER.i(Pair.create("NewProcessChooser", "show"), "MY_BUSINESS", "templates to start from: ${templates.size}")
            if (templates.isEmpty()) {
                Toast.makeText(context, context.getString(R.string.tr_noData), Toast.LENGTH_SHORT).show()
                return@launch
            }
            DialogHelper.showListDialog(context, context.getString(R.string.new_process), templates.map { it.label.orEmpty() }) { position ->
                MyBusinessNavigationManager.openProcessCreationActivity(context, templates[position].templateUUID)
            }
        }
    }
}
