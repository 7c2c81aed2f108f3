/*
 * Reports whether a process stack is registered, by checking whether it is one of the values held
 * in ProcessStackManager.stacks.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import app.business.process.ProcessStackManager

internal object IsRegisteredStack : (ProcessStackImpl) -> Boolean {
    override fun invoke(stack: ProcessStackImpl): Boolean =
        ProcessStackManager.stacks.containsValue(stack)
}
