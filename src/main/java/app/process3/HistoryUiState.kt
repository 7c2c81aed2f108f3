package app.process3

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessHistoryVersion

/**
 * isLoading and error describe the load state; the other fields hold the formatted text to show
 * once loaded.
 */
data class HistoryUiState(
    val isLoading: Boolean,
    val error: String?,
    val title: String,
    val subTitle: String,
    val date: String,
    val recipientNames: String?,
    val scheduleInfo: String?,
    val processName: String,
    val processHistoryVersion: ProcessHistoryVersion?
)
