/*
 * Singleton function object that passes each thread id to ThreadRepositoryProvider's handleUpdate.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import manager.ThreadRepositoryProvider

internal object ThreadUpdateTrigger : (String) -> Unit {

    override fun invoke(id: String) {
        ThreadRepositoryProvider.getInstance().handleUpdate(id)
    }

}
