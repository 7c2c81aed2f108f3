package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import org.json.JSONObject

// Refills the process form with the loaded data, then notifies success
private class LoadPreviousProcessDataSuccessLambda(val onSuccess: (() -> Unit)?, val processStack: ProcessStackImpl) :
    (String, JSONObject?) -> Unit {
    /**
     * A null data leaves the current form untouched, yet onSuccess still fires.
     */
    override fun invoke(name: String, data: JSONObject?) {
        if (data != null) {
            // Reset before fill so fields absent from the loaded data do not keep stale values.
            processStack.processForm.resetData()
            processStack.processForm.fillData(data)
        }
        onSuccess?.invoke()
    }
}
