package app.probe4

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The fourth collector ProbeStarterViewModel launches in its scope: it mirrors the stored probe
 * setting "auto answer info" (true by default; ProbeSettingCoroutine stores it) into the view
 * model's plain isEnabled field, which ScheduleFragment.showConfirmDialog reads to decide whether
 * the start confirmation is shown. The continuation argument is the one the decompiled launch
 * passed (always null) and is not used.
 */
class MStateCollector(
    private val viewModel: ProbeStarterViewModel,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.scenario.autoAnswerInfo.collect { value ->
            viewModel.isEnabled = value as Boolean
        }
    }
}
