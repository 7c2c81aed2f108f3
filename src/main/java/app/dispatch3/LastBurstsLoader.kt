/*
 * Fetches the account's last bursts and stores the result in the search view model's itemsState.
 */
package app.dispatch3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

internal suspend fun SearchViewModel.loadLastBursts(context : Context, accountId : String){
    itemsState.value = STWCallApi.getLastBursts(context,accountId)
}
