/*
 * Holds the process UUID and the loaded process for the history screen; both are lateinit, so
 * reading either before it is set throws.
 */
package app.process3

import androidx.lifecycle.ViewModel
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

class ProcessHistoryViewModel : ViewModel() {
    lateinit var processUUID: String
    lateinit var process: STWProcess
}
