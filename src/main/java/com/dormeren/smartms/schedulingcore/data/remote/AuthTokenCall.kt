package com.dormeren.smartms.schedulingcore.data.remote

import zo.Q_2

class AuthTokenCall(
    private val remoteDataSource: RemoteDataSource,
    private val token: String
) {

    /**
     * Goes through RemoteDataSource instead of the authorized source; the token is sent in the
     * path.
     */
    suspend operator fun invoke(): Q_2<Any> {
        return remoteDataSource.apiService.authToken(token)
    }
}
