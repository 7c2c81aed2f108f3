/*
 * Loads the account profile picture using the given default contact icon resources and passes it
 * to the callback once the suspend call returns; the callback accepts null.
 */
package app.ixnotro

import android.graphics.drawable.Drawable
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources
import kotlinx.coroutines.CoroutineScope

internal class AccountProfilePictureLoader(
    private val resources: DefaultContactIconResources,
    private val callback: (Drawable?) -> Unit
) {
    suspend operator fun CoroutineScope.invoke() {
        val drawable = STWAccountManagerKt.getAccountProfilePicture(resources)
        callback(drawable)
    }
}
