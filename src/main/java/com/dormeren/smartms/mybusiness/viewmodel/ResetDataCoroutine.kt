package com.dormeren.smartms.mybusiness.viewmodel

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
