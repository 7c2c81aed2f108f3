/*
 * Option event holding an overdue flag, tagged by setting the inherited type in init.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

class MyBusinessProcessOverDue(processUUID: String, val isOverDue: Boolean)
    :
    MyBusinessProcessOptions(processUUID) {
    init {
        type = "mybusiness.process.due.overdue"
    }
}
