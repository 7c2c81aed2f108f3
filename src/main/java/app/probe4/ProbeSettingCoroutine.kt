package app.probe4

import app.probe3.ProbeKeys

class ProbeSettingCoroutine(private val viewModel: ProbeStarterViewModel, private val isAutomatic: Boolean) {

    /**
     * Stores whether the probe test auto-answers, as given by isAutomatic.
     */
    suspend fun run() {
        val keyValueStore = viewModel.scenario.keyValueStore
                keyValueStore.save(ProbeKeys.SETTING_PROBE_TEST_AUTO_ANSWER_INFO, isAutomatic)
    }

}
