/*
 * Delegates loading of the previous process data to the process stack, keyed by the form item's
 * UUID, and wires its two callbacks: one to a ProcessTask built with the executor, the other to a
 * MultiTargetAction that receives the loaded value.
 */
package app.process3

import android.content.Context
import app.callbacks.MultiTargetAction
import app.mybusiness.ProcessTask
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack

suspend fun  loadPreviousProcessCoroutine(processStack: STWProcessStack,
                                                             context:Context,
                                                             formItem: WidgetItem?,
                                                             previous: Any,
                                                             previousStack: List<String>,
                                                             executor: () -> Unit,
                                                             processFormModelView:ProcessFormModelView,
                                                             callback: (Any?) -> Unit){
    // formItem must be non-null here, since the !! throws before the stack is reached.
    processStack.loadPreviousProcessData(context,formItem!!.uuid, previous, previousStack,
        { ProcessTask(executor,processFormModelView, context,7,false)() },
        { MultiTargetAction(callback, processFormModelView, 8, context)(it) }
    )
}
