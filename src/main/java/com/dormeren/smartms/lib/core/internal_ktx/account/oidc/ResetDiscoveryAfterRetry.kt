/*
 * Runs reset on the manager from a suspend context.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager

internal suspend fun OpenIDConnectManager.resetDiscoveryAfterRetry() {
    reset()
}
