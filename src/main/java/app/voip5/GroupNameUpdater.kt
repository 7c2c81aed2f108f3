/*
 * Puts the group name in front of the ringing caller name, but only when the group and its display
 * name are non-null and the pending call state is Ringing. Example: "Ops" and caller "Desk 3" give
 * "Ops - Desk 3"; in any other case nothing happens.
 */
package app.voip5

import app.callstate.Ringing
import app.callstate.Ringing2
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import calling.ui.AmbientListeningViewContract

class GroupNameUpdater(
    private val activity: BaseGroupVoIPActivity,
    private val ringing: Ringing2
) : suspend (STWGroup?) -> Unit {

    override suspend fun invoke(group: STWGroup?) {
        group?.let {
            it.displayName?.let { displayName ->
                if (activity.groupViewModel.pendingCallStateFlow.value is Ringing) {
                    (activity.getBaseVoipView() as AmbientListeningViewContract).updateCallerInRinging("$displayName - ${ringing.callerName}")
                }
            }
        }
    }
}
