/*
 * Runs the MDM login with the view model's organization id, user identifier, configuration service
 * and activation code.
 */
package app.dispatch3

import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

suspend fun mdmLoginAction(viewModel: MdmActivationViewModel) {

    STWAccountManagerKt.loginWithMDM(
        viewModel.organizationId,
        viewModel.userIdentifier,
        viewModel.confServ,
        viewModel.activationCode
    )

}
