/*
 * Holds an invite result with its optional handler and passes the result on when deliver is
 * called; with no handler nothing happens.
 */
package com.dormeren.smartms.contact.viewModel

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class GuestInviteResultDelivery(
    private val inviteGuestResult: ((ApiResult<STWContact>) -> Unit)?,
    private val result: ApiResult<STWContact>
    ) {
    fun deliver() {
        inviteGuestResult?.invoke(result)
    }
}
