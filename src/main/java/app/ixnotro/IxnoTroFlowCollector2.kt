/*
 * Serves as a FlowCollector for an IxnoTroViewModel, and the kind chosen at construction decides
 * how each emitted value is handled. Kinds 0, 2 and 4 and the fallback branch cast the value to
 * Boolean and copy it into one show flag of uiState. Before that, kinds 0 and 2 also call
 * refreshFeatures. Kind 3 only refreshes and ignores the value. Kind 1 casts to AccountStatus and
 * branches on its ordinal.
 */
package app.ixnotro

import app.account2.AccountStatus
import com.dormeren.smartms.MainApplication
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class IxnoTroFlowCollector2(
    private val viewModel: IxnoTroViewModel,
    private val kind: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // A null or non-Boolean value makes this cast throw, and the exception propagates
                // out of the upstream collect call.
                val booleanValue = value as Boolean
                val context = MainApplication.context
                viewModel.refreshFeatures(context)
                // The update function rebuilds the state from its current value, so a concurrent
                // change to another field is kept.
                viewModel.uiState.update {
                    it.copy(showUserAvailabilitySetting = booleanValue)
                }
            }
            1 -> {
                // Only the second and third statuses trigger a refresh
                when ((value as AccountStatus).ordinal) {
                    0 -> Unit
                    1 -> viewModel.refreshDeviceSettings()
                    2 -> viewModel.refreshDeviceSettings()
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            2 -> {
                val booleanValue2 = value as Boolean
                val context2 = MainApplication.context
                viewModel.refreshFeatures(context2)
                viewModel.uiState.update {
                    it.copy(showProximitySetting = booleanValue2)
                }
            }
            3 -> {
                val context3 = MainApplication.context
                viewModel.refreshFeatures(context3)
            }
            4 -> {
                val booleanValue4 = value as Boolean
                viewModel.uiState.update {
                    it.copy(showAlarmSetting = booleanValue4)
                }
            }
            else -> {
                val booleanValue5 = value as Boolean
                viewModel.uiState.update {
                    it.copy(showPreAlertSetting = booleanValue5)
                }
            }
        }
    }
}
