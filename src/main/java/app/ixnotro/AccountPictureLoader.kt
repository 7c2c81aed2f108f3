/*
 * Fetches the account profile picture, using the given default contact icon resources, and passes
 * the result to the callback even when it is null.
 */
package app.ixnotro

import android.graphics.drawable.Drawable
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources

class AccountPictureLoader(
    private val resources: DefaultContactIconResources,
    private val onResult: (Drawable?) -> Unit
) {
    suspend fun load() {
        onResult(STWAccountManagerKt.getAccountProfilePicture(resources))
    }
}
