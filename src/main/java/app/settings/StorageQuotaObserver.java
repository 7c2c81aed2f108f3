/*
 * Applies each new storage settings UI state to SettingStorageFragment's binding. The MyBusiness
 * section is shown or removed on its own. The cloud storage section is either removed, or filled
 * with used size, quota, optional attachment and process sizes and the progress bar. Visibility
 * uses 0 for View.VISIBLE and 8 for View.GONE.
 */
package app.settings;

import android.util.Pair;

import androidx.lifecycle.Observer;

import app.ixnotro.SettingStorageUIState;
import text.StringFormatter;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.text.DecimalFormat;

public final class StorageQuotaObserver implements Observer {

    public final SettingStorageFragment fragment;

    public StorageQuotaObserver(SettingStorageFragment settingStorageFragment) {
        this.fragment = settingStorageFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        SettingStorageUIState storageSettingsUiState = (SettingStorageUIState) obj;
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        StringFormatter.appendAndLog(new StringBuilder("isMyBusinessAllowed : "), storageSettingsUiState.isMyBusinessAllowed(), loggerDelegate, Pair.create("SettingStorageFragment", "initEvent"), "SETTINGS|SETTINGS_USER");
        SettingStorageFragment settingStorageFragment = this.fragment;
        // Independent of the cloud storage branch below, so MyBusiness visibility updates even
        // when cloud storage is off.
        settingStorageFragment.binding.myBusinessLayout.setVisibility(storageSettingsUiState.isMyBusinessAllowed() ? 0 : 8);
        StringBuilder sb = new StringBuilder(" isCloudStorageEnabled = ");
        boolean z = storageSettingsUiState.isCloudStorageEnabled();
        StringFormatter.appendAndLog(sb, z, loggerDelegate, Pair.create("SettingStorageFragment", "refreshStorageQuota"), "MESSAGE");
        if (!z) {
            // Only the container is hidden; the texts and progress bar inside keep their last
            // values until cloud storage is turned on again.
            settingStorageFragment.binding.cloudStorageLayout.setVisibility(8);
        } else {
            settingStorageFragment.binding.cloudStorageLayout.setVisibility(0);
            // Used size is a double and is logged before formatting, so the log shows the
            // unrounded value.
            double d = storageSettingsUiState.getUsedSize();
            loggerDelegate.d(Pair.create("SettingStorageFragment", "refreshStorageQuota"), "MESSAGE", " convert usedSize = " + d);
            StringBuilder sb2 = new StringBuilder(" maxSizeForQuota = ");
            int i = storageSettingsUiState.getMaxSizeForQuota();
            StringFormatter.appendAndLog(sb2, i, loggerDelegate, Pair.create("SettingStorageFragment", "refreshStorageQuota"), "MESSAGE");
            // The used size is formatted with DecimalFormat ##.## in the default locale: 3.14159
            // shows as 3.14 and 4.0 as 4, while the int quota is shown as is. getActivity is
            // dereferenced, so the fragment must be attached.
            settingStorageFragment.binding.usedSizeText.setText(settingStorageFragment.getActivity().getResources().getString(2132017775, new DecimalFormat("##.##").format(d)));
            settingStorageFragment.binding.maxSizeText.setText(settingStorageFragment.getActivity().getResources().getString(2132017775, String.valueOf(i)));
            StringFormatter.appendAndLog(new StringBuilder(" isMessageAttachmentsCountedInStorage = "), storageSettingsUiState.isMessageAttachmentsCountedInStorage(), loggerDelegate, Pair.create("SettingStorageFragment", "refreshStorageQuota"), "MESSAGE");
            // The attachment and process rows each have a label and a separator that are shown or
            // removed together; the size text is updated only when the row is shown.
            if (storageSettingsUiState.isMessageAttachmentsCountedInStorage()) {
                settingStorageFragment.binding.attachmentsLabel.setVisibility(0);
                settingStorageFragment.binding.attachmentsSeparator.setVisibility(0);
                settingStorageFragment.binding.attachmentsSizeText.setText(settingStorageFragment.getActivity().getResources().getString(2132017775, storageSettingsUiState.getSizeAttachment()));
            } else {
                settingStorageFragment.binding.attachmentsLabel.setVisibility(8);
                settingStorageFragment.binding.attachmentsSeparator.setVisibility(8);
            }
            StringFormatter.appendAndLog(new StringBuilder(" isProcessesCountedInStorage = "), storageSettingsUiState.isProcessesCountedInStorage(), loggerDelegate, Pair.create("SettingStorageFragment", "refreshStorageQuota"), "MESSAGE");
            if (storageSettingsUiState.isProcessesCountedInStorage()) {
                settingStorageFragment.binding.processesLabel.setVisibility(0);
                settingStorageFragment.binding.processesSeparator.setVisibility(0);
                settingStorageFragment.binding.processesSizeText.setText(settingStorageFragment.getActivity().getResources().getString(2132017775, storageSettingsUiState.getSizeProcess()));
            } else {
                settingStorageFragment.binding.processesLabel.setVisibility(8);
                settingStorageFragment.binding.processesSeparator.setVisibility(8);
            }
            // Updated last and only in the enabled branch, using the fill percentage and the
            // warning and alert values from the same state.
            settingStorageFragment.binding.progressBar.setProgress(storageSettingsUiState.getFillPercentage(), storageSettingsUiState.getWarningValue(), storageSettingsUiState.getAlertValue());
        }
    }
}
