/*
 * Mirrors the view model's talkerName flow onto the ambient VoIP view: each emission is logged,
 * and each non-null name is shown and also stored as onInCallStarted.
 */
package app.ambient

import android.util.Pair
import com.dormeren.smartms.call.features.ambientListening.activity.AmbientListeningCallActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.collectLatest
import logging.LogHelper

class AmbientViewModelCollector(
private val activity: AmbientListeningCallActivity
) {
    suspend operator fun invoke() {
        activity.viewModel.talkerName.collectLatest { talkerName ->
            LogHelper.logValue(
                "talkerName: ",
                talkerName,
                STWLoggerHelper.LOGGER,
                Pair.create("AmbientListeningCallActivity", "initEvents"),
                "AMBIENT_LISTENING_CALL"
            )

            // A null name is only logged, so the view and its callback keep the last non-null
            // name.
            talkerName?.apply {
                val view = activity.ambientVoIPView
                // applied right away and kept on the view for later use
                val showTalkerName = { view.talkerName = this }
                showTalkerName()
                // Each new name replaces the stored callback, so a later in-call start shows the
                // newest name.
                view.onInCallStarted = showTalkerName
            }
        }

    }
}
