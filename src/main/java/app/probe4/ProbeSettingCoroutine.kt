/*
 * Stores the auto-answer choice in the view model's scenario when run is called.
 */
package app.probe4


class ProbeSettingCoroutine(private val viewModel: ProbeStarterViewModel, private val isAutomatic: Boolean) {

    suspend fun run() {
        viewModel.scenario.saveAutoAnswerInfo(isAutomatic)
    }

}
