package app.contacts5

import android.util.Pair
import app.config5.ContextAction
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

/**
 * Contact may be null; the options pair holds the dialog title and the option list.
 */
data class PrepareContactOptions(
    val contact: STWContact?, val hasGroups: Boolean, val contactOptionsList: Pair<String, out List<ContextAction>>
) : ContactFilter()
