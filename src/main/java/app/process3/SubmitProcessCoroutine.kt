/*
 * Submits the process through the view model's process stack, with a ProcessActionHandler wrapping
 * refreshCallback and with callback passed straight through.
 */
package app.process3

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel

import android.content.Context
import app.processform.ProcessFormCallback

suspend fun  submitProcessCoroutine(processFormModelView:ProcessFormModelView,
                                    context: Context, uuid: String?, params: List<RecipientModel>?,
                                       callback: ProcessFormCallback, refreshCallback: ProcessFormCallback){
    // A null processStack makes this a no-op, so neither callback runs.
    processFormModelView.processStack?.submit(context, uuid, params,ProcessActionHandler(processFormModelView, context, refreshCallback, 4),callback)
}
