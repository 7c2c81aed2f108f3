package app.process3

import android.content.Context
import app.processform.ProcessFormCallback

suspend fun  submitProcessCoroutine(processFormModelView:ProcessFormModelView,
                                    context: Context, uuid: String?, params: List<Any?>?,
                                       callback: ProcessFormCallback, refreshCallback: ProcessFormCallback){
    // With no process stack, nothing is submitted and no callback fires.
    processFormModelView.getProcessStack()?.submit(context, uuid, params,ProcessActionHandler(processFormModelView, context, refreshCallback, 4),callback)
}
