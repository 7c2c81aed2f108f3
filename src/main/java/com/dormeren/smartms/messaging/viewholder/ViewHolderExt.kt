/*
 * A base holder that reads the item view's context once and owns an optional coroutine scope,
 * which unbind cancels.
 */
package com.dormeren.smartms.messaging.viewholder

import kotlinx.coroutines.cancel
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope

abstract class ViewHolderExt(itemView: View):RecyclerView.ViewHolder(itemView) {

    val context: Context =itemView.context
    var scope: CoroutineScope?=null

    /**
     * Setting the field to null after cancelling makes a second unbind do nothing.
     */
    open fun unbind(){
        scope?.let { it.cancel() }
        scope=null
    }
}
