package app.contacts5

import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

/**
 * Contact may be null; the options pair is grouped with a list of strings.
 */
data class PrepareContactOptions(
    val contact: STWContact?, val hasGroups: Boolean, val contactOptionsList: Pair<Pair<String, String>, List<String>>
) : ContactFilter()
