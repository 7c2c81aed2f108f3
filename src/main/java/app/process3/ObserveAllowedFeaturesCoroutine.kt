/*
 * Watches the auto-save feature setting, handing each emission to an AutoSaveFeatureCollector
 * bound to the form view model.
 */
package app.process3

import androidx.lifecycle.viewModelScope
import app.dispatch2.AutoSaveFeatureCollector
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi

public suspend inline fun observeAllowedFeaturesCoroutine(processFormModelView: ProcessFormModelView) {
    // The flow is tied to the view model's scope and reports message status changes through
    // onMessageStatusChanged.
    val allowedFeaturesAsFlow = STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow(
        "mybusiness.feature.process.auto.save.changed",
        processFormModelView.viewModelScope,
        processFormModelView::onMessageStatusChanged
    )
    // The allowed features flow never completes, so this collection does not return
    allowedFeaturesAsFlow.collect(AutoSaveFeatureCollector(processFormModelView))
}
