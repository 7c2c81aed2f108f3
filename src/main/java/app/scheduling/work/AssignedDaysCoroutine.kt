package app.scheduling.work

import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource

class AssignedDaysCoroutine(private val start: Long, private val end: Long) {
    /**
     * Fetches assigned days between start and end from the remote source.
     */
    suspend operator fun invoke(api: AuthorizedRemoteDataSource) = api.getAssignedDays(start, end)
}
