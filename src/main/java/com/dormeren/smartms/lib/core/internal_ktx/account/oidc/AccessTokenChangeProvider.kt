/*
 * Supplies a new AccessTokenChange on every invoke, typed only as Any.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import com.dormeren.smartms.lib.core.api_ktx.account.AccessTokenChange

object AccessTokenChangeProvider : (() -> Any) {
    override fun invoke(): Any {
        return AccessTokenChange()
    }

}
