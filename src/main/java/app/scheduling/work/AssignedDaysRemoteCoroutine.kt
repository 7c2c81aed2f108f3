package app.scheduling.work

import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource

class AssignedDaysRemoteCoroutine(private val d1: Long, private val d2: Long) {
    /**
     * Fetches assigned days between d1 and d2 remotely.
     */
    suspend operator fun invoke(api: AuthorizedRemoteDataSource) = api.getAssignedDays(d1,d2)
}
