package com.dormeren.smartms.schedulingcore.data.remote

import com.dormeren.smartms.schedulingcore.data.remote.model.TokenModel
import zo.Q_2

class GetTokenCall(
    private val remoteDataSource: RemoteDataSource,
    private val body: HashMap<String, String>
) {

    /**
     * The body map is sent as given; its keys are not checked here.
     */
    suspend operator fun invoke(): Q_2<TokenModel> {
        return remoteDataSource.apiService.getToken(body)
    }
}
