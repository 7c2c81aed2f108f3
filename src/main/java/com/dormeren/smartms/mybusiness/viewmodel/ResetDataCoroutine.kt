package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormViewModel

class ResetDataCoroutine(
    private val model: ProcessFormViewModel,
    private val exceptions:List<String>
){
     /**
      * Passes the exception list on to the stack; with no stack this is a no-op.
      */
     suspend fun run() {
        model.stack?.resetProcessData(exceptions)
    }

}
