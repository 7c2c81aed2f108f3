package binding

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.dormeren.smartms.schedulingcore.domain.api.SchedulingSDK
import com.dormeren.smartms.schedulingcore.domain.api.model.SONotification
import java.util.WeakHashMap

/**
 * The notification centre's title header (activity_notification_center: toolbar, header, empty
 * text, list): shown while the centre holds notifications, hidden while it is empty, when the
 * empty text speaks alone.
 */
object HeaderVisibilityHelper {

    /** The notifications each screen observes, so a new registration replaces its earlier one. */
    private val observed = WeakHashMap<LifecycleOwner, LiveData<List<SONotification>>>()

    /**
     * Runs show or hide now and on every change of the stored notifications, while owner is at
     * least started; a call for the same owner drops its earlier registration.
     */
    fun observe(owner: LifecycleOwner, hide: () -> Unit, show: () -> Unit) {
        observed.remove(owner)?.removeObservers(owner)
        val notifications = SchedulingSDK.getApi().getNotificationsAsFlow().asLiveData()
        observed[owner] = notifications
        notifications.observe(owner) { list -> if (list.isNullOrEmpty()) hide() else show() }
    }
}
