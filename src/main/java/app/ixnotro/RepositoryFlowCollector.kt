/*
 * Invokes the view model's collectorJobs with its scope and collects the flow into the updater at
 * index 0.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope

suspend fun repositoryFlowCollector(y: SettingsViewModel) {
    y.collectorJobs(
        y.viewModelScope,
        SettingsDisposableAdder(y, 0),
    ).collect(
        SettingAccessoriesStateUpdater(y, 0)
    )

}
