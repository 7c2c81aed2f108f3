/*
 * Handles the ListenerSet delete hook by looking up the process by UUID and passing it to
 * STWProcessApi.deleteProcess inside a one-element list. An unknown UUID returns without deleting
 * anything.
 */
package callbacks2

import android.content.Context
import app.shared2.ListenerSet
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

internal class ProcessDeleter : ListenerSet {

    override fun deleteProcess(context: Context, processUUID: String) {
        var process = STWProcessApi.getProcessByUUID(context, processUUID) ?: return
        val mutableList = ArrayList<STWProcess>().apply { add(process) }
        STWProcessApi.deleteProcess(context, mutableList, null)
    }
}
