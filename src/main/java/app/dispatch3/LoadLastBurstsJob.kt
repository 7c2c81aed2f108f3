/*
 * Loads the last bursts for a call destination into the search view model, then sets its query to
 * a label for that destination.
 */
package app.dispatch3

import com.dormeren.smartms.R

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

suspend fun loadLastBursts(
  vm: SearchViewModel,
  context: Context,
  callDestination: String
) {
  vm.itemsState.value = STWCallApi.getLastBursts(context, callDestination)
  if (callDestination.contains("group:")) {
    // Every "group:" is stripped, so "group:42" becomes 42; a non-numeric remainder throws
    // NumberFormatException.
    val longDestination = callDestination.replace("group:", "").toLong()
    // A missing contact leaves the query unchanged.
    STWContactApi.getContactByGroupId(context, longDestination)?.let {
      vm.queryState.value = it.displayName.toString()
    }
  } else {
    vm.queryState.value = context.resources.getString(R.string.audio)
  }
}
