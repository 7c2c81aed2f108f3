/*
 * Click listener for directory rows that reads the adapter's action callbacks when clicked, so
 * later changes to them take effect.
 */
package app.contacts6

import android.view.View
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

class DirectoryClickListener(
    val adapter: ContactListAdapter,
    val directory: STWContactDirectory,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // kind 0 runs the primary action, 1 the secondary action and any other value the tertiary
        // action.
        when (kind) {
            0 -> adapter.onPrimaryAction?.invoke(directory)
            1 -> adapter.onSecondaryAction?.invoke(directory)
            else -> adapter.onTertiaryAction?.invoke(directory)
        }
    }
}
