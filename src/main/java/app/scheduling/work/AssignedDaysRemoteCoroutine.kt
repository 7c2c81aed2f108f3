package app.scheduling.work

import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource

class AssignedDaysRemoteCoroutine(private val start: Long, private val end: Long) {
    /**
     * Fetches assigned days between start and end remotely.
     */
    suspend operator fun invoke(api: AuthorizedRemoteDataSource) = api.getAssignedDays(start,end)
}
