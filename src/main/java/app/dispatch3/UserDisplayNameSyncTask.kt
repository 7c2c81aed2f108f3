/*
 * Reads the stored user display name on the calling dispatcher, then passes it, possibly null, to
 * the label callback on the main thread.
 */
package app.dispatch3

import android.content.Context
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserDisplayNameSyncTask(
    private val context: Context,
    private val label: (String?) -> Unit
) {

    suspend fun run() {
        val userDisplayName: String? = STWAccountSettings.getInstance().getUserDisplayName(context)
        withContext(Dispatchers.Main) {
            label(
                userDisplayName
            )
        }
    }
}
