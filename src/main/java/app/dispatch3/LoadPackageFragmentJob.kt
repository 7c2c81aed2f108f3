/*
 * Looks up a rules package by UUID and, when one is found, logs it and replaces the state view
 * model's UI state with a new ExtraMainUiState built from the package's opened fragment and
 * localized label.
 */
package app.dispatch3

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import com.dormeren.smartms.myrules.NavigationManager

suspend fun loadPackageFragmentJob(
  context: Context,
  packageUUID: String,
  stateViewModel: StateViewModel
) {
  // An unknown UUID yields null, so nothing is logged and the state stays as it was.
  STWMyToolsApi.getMyRulesPackageByUUID(context, packageUUID)?.let { myRulePackage ->
    STWLoggerHelper.LOGGER.i(
      Pair.create("ExtraMainViewModel", "loadPackageFragment"), "MY_RULES",
      "packageUUID = ${myRulePackage.packageUUID}"
    )
    val currentUiState = stateViewModel.mutableState.value
    currentUiState.let {
     stateViewModel.mutableState.value = ExtraMainUiState(fragment =
     NavigationManager.openMyRulePackage(myRulePackage),title = myRulePackage.getLocalizedLabel())
    }
  }
}
