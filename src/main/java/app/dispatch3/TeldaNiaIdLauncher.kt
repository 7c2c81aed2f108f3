/*
 * Opens a call session from just an item id and a call type, wrapped in PagedConversationParams
 * and shown with the TeldaNia UI.
 */
package app.dispatch3

import android.content.Context
import app.call4.PagedConversationParams
import app.call4.CallSessionFactory
import app.teldania.TeldaNiaUIBuilder

suspend fun teldaNiaIdLauncher(itemId: Int, callType: Int, context: Context) {
    val params = PagedConversationParams(itemId, callType)
    CallSessionFactory.createCallSession(
        context,
        params,
        TeldaNiaUIBuilder.build(),
        null
    )
}
