/*
 * Posts the held map as the JSON body of the token request; a successful response body parses into
 * a TokenModel.
 */
package com.dormeren.smartms.schedulingcore.data.remote

import com.dormeren.smartms.schedulingcore.data.remote.model.TokenModel
import retrofit2.Response

class GetTokenCall(
    private val remoteDataSource: RemoteDataSource,
    private val body: HashMap<String, String>
) {

    suspend operator fun invoke(): Response<TokenModel> {
        return remoteDataSource.apiService.getToken(body)
    }
}
