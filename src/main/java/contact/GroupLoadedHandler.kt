/*
 * Receives the group for the details screen and stores each non-null value on the fragment. On the
 * first one, it starts observing the group's members, which go through ResultHandler kind 1 into
 * updateContacts.
 */
package contact

import android.content.Context
import app.callbacks.FunctionObserver
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

class GroupLoadedHandler(private val fragment: ContactGroupDetailsFragment, private val context: Context, private val groupId: Long, private val refresh: Boolean) : Function1<STWGroup?, Unit> {
    override fun invoke(p1: STWGroup?) {
        p1?.let { it ->
            fragment.group = it
            // hasLoaded stops later group emissions from registering more member observers on the
            // view lifecycle.
            if (!fragment.hasLoaded) {
                fragment.hasLoaded = true
                STWContactApi.getGroupMembersAsLiveData(context, groupId)
                    .observe(fragment.getViewLifecycleOwner(), FunctionObserver(19, ResultHandler(fragment, context, refresh, 1)))
            }
        }
    }
}
