/*
 * Keeps a storage-quota UI state in line with the account settings singleton. refreshStorageState
 * reads the settings, converts byte counts to megabytes and writes them into uiState through
 * several update calls. It runs once during construction and again on each quota status cloud
 * storage event from the account manager, whose subscription is handed to addDisposable. A
 * coroutine in viewModelScope also collects business feature changes into
 * StorageSettingsFeatureCollector for as long as the flow emits.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import app.dispatch2.StorageSettingsFeatureCollector
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.voip.viewmodel.DispatchLambda
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import voip.viewmodel.DisposableViewModel
import java.text.DecimalFormat

class StorageSettingsViewModel : DisposableViewModel() {

    val uiState = MutableStateFlow(
        SettingStorageUIState(
            isMyBusinessAllowed = false,
            isCloudStorageEnabled = false,
            usedSize = 0.0,
            fillPercentage = 0,
            warningValue = 0,
            alertValue = 0,
            isMessageAttachmentsCountedInStorage = false,
            isProcessesCountedInStorage = false,
            maxSizeForQuota = 0,
            sizeAttachment = "",
            sizeProcess = "",
        )
    )

    init {
        // Refreshing before subscribing means the state holds current values even if no quota
        // event ever arrives.
        refreshStorageState()

        addDisposable(
            STWAccountManagerKt.subscribeFor(
                arrayOf("quota.status.cloud.storage.received"),
                { refreshStorageState() }
            )
        )

        viewModelScope.launch {
            STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow(
                "mybusiness.feature.changed",
                viewModelScope,
                { DispatchLambda(this@StorageSettingsViewModel, 2)(it) }
            ).collect(
                StorageSettingsFeatureCollector(this@StorageSettingsViewModel)
            )
        }
    }

    fun refreshStorageState() {
        val cloudStorageEnabled = STWAccountSettings.getInstance().isCloudStorageEnabled
        val maxSizeBytes = STWAccountSettings.getInstance().maxSizeForQuota
        // sizes are reported in bytes and shown in megabytes
        val maxSizeQuota = (maxSizeBytes / 1048576).toInt()
        // Each update emits on its own, so a collector can briefly see the new quota next to the
        // old enabled flag.
        uiState.update { it.copy(maxSizeForQuota = maxSizeQuota) }
        // Enabled needs both the setting and a quota of at least 1 MB after truncation; a 512 KB
        // quota reads as disabled even when the setting is on.
        if (cloudStorageEnabled && maxSizeQuota != 0) {
            uiState.update { it.copy(isCloudStorageEnabled = true) }
        } else {
            uiState.update { it.copy(isCloudStorageEnabled = false) }
        }
        val isAttachmentsCounted = STWAccountSettings.getInstance().isMessageAttachmentsCountedInStorage
        // When a counted flag is off its size string is not touched, keeping the empty default or
        // the value from an earlier refresh.
        if (isAttachmentsCounted) {
            val attachmentSizeBytes = STWAccountSettings.getInstance().attachmentSize
            val attachmentSize = attachmentSizeBytes.toDouble() / 1048576
            // The pattern keeps at most two decimals, rounds half-even and drops trailing zeros,
            // using the default locale's separator: 2,621,440 bytes is 2.5 and formats as "2.5".
            val formatedAttachmentSize = DecimalFormat("##.##").format(attachmentSize)
            uiState.update { it.copy(sizeAttachment = formatedAttachmentSize) }
        }
        val isProcessesCounted = STWAccountSettings.getInstance().isProcessesCountedInStorage
        if (isProcessesCounted) {
            val processSizeBytes = STWAccountSettings.getInstance().processesSize
            val processSize = processSizeBytes.toDouble() / 1048576
            val formatedProcessSize = DecimalFormat("##.##").format(processSize)
            uiState.update { it.copy(sizeProcess = formatedProcessSize) }
        }

        // These values go in one final update; usedSize keeps the fraction, so 1,572,864 bytes
        // gives 1.5 here while the same quota truncates to 1.
        val fillPercentage = STWAccountSettings.getInstance().fillPercentage
        val warningValue = STWAccountSettings.getInstance().thresholdsWaringValue
        val alertValue = STWAccountSettings.getInstance().thresholdsAlertValue
        val usedSizeBytes = STWAccountSettings.getInstance().usedSizeForQuota
        val usedSizeMb = usedSizeBytes.toDouble() / 1048576
        uiState.update {
            it.copy(
                usedSize = usedSizeMb,
                fillPercentage = fillPercentage,
                warningValue = warningValue,
                alertValue = alertValue,
                isMessageAttachmentsCountedInStorage = isAttachmentsCounted,
                isProcessesCountedInStorage = isProcessesCounted,
            )
        }
    }
}
