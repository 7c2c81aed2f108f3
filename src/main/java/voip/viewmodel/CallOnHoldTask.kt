package voip.viewmodel

import kotlinx.coroutines.CoroutineScope

/**
 * The block run once the active call was put on hold: the other held VoIP call is resumed when
 * nothing is in the way (see ResumeHeldCall).
 */
@Suppress("FunctionName")
fun CallOnHoldTask(viewModel: BaseVoIPViewModel): suspend CoroutineScope.() -> Unit = {
    ResumeHeldCall(viewModel)
}
