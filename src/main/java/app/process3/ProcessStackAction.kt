/*
 * Wraps one quick-template step as a no-argument function, and the public constructor used fixes
 * its direction. The two constructors differ only in the order of their first two parameters: the
 * first builds the backward step and the second the forward step. The backward step needs the
 * owner's processStack and does nothing when it is null, not even run onBefore. The forward step
 * is handled by the owner itself. In both, onBefore runs synchronously before a coroutine is
 * launched on Dispatchers.Main in viewModelScope.
 */
package app.process3

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import app.processform.ProcessFormAction
import app.processform.ProcessFormCallback

internal class ProcessStackAction private constructor(
    private val kind: Int,
    private val onBefore: (() -> Unit)?,
    private val owner: ProcessFormModelView,
    private val context: Context,
    private val action: ProcessFormAction,
    private val callback: ProcessFormCallback
) : () -> Unit {

    constructor(
        owner: ProcessFormModelView,
        onBefore: ProcessFormAction?,
        context: Context,
        action: ProcessFormAction,
        callback: ProcessFormCallback
    ) : this(0, onBefore, owner, context, action, callback)

    constructor(
        onBefore: ProcessFormAction?,
        owner: ProcessFormModelView,
        context: Context,
        action: ProcessFormAction,
        callback: ProcessFormCallback
    ) : this(1, onBefore, owner, context, action, callback)

    override fun invoke() {
        when (kind) {
            0 -> {
                val processStack = owner.processStack ?: return
                onBefore?.invoke()
                owner.viewModelScope.launch(Dispatchers.Main) {
                    processStack.handleBackwardQuickTemplates(context, action, callback)
                }
            }
            else -> {
                onBefore?.invoke()
                owner.viewModelScope.launch(Dispatchers.Main) {
                    owner.handleForwardQuickTemplates(context, action, callback)
                }
            }
        }
    }
}
