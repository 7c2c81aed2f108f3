package app.process3

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessHistoryVersion

/**
 * isLoading and error describe the load state; the other fields hold the formatted text to show
 * once loaded.
 */
data class HistoryUiState(
    // A new state is loading until the history version is read.
    val isLoading: Boolean = true,
    val error: String? = null,
    val title: String = "",
    val subTitle: String = "",
    val date: String = "",
    val recipientNames: String? = null,
    val scheduleInfo: String? = null,
    val processName: String = "",
    val processHistoryVersion: ProcessHistoryVersion? = null
)
