/*
 * Resets the data of the model's process stack, passing exceptions through, and does nothing when
 * processStack is null.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormModelView

class ResetDataCoroutine(
    private val model: ProcessFormModelView,
    private val exceptions:List<String>
){
     suspend fun run() {
        model.processStack?.resetProcessData(exceptions)
    }

}
