/*
 * Sends the held token as a path segment to the auth endpoint and returns Retrofit's raw response.
 */
package com.dormeren.smartms.schedulingcore.data.remote

import retrofit2.Response

class AuthTokenCall(
    private val remoteDataSource: RemoteDataSource,
    private val token: String
) {

    suspend operator fun invoke(): Response<Any> {
        return remoteDataSource.apiService.authToken(token)
    }
}
