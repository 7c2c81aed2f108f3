package com.dormeren.smartms.messaging.viewholder

import Cn.B_2
import Cn.E_2
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ViewHolderExt(itemView: View):RecyclerView.ViewHolder(itemView) {

    val context: Context =itemView.context
    var scope: B_2?=null

    open fun unbind(){
        // Passes the held scope to E_2.h only when one is set, so repeated unbind calls are
        // harmless.
        scope?.let { E_2.h(it) }
        // Clearing it keeps a recycled holder from handing the same scope on again.
        scope=null
    }
}
