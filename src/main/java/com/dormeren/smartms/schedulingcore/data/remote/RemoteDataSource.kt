/*
 * Calls made before authorization: getToken runs a GetTokenCall through getResult, and
 * authorizeToken uses getNullableStringResult, so an empty successful response still counts as
 * success.
 */
package com.dormeren.smartms.schedulingcore.data.remote

import com.dormeren.smartms.schedulingcore.data.remote.apiclient.ApiInterface

class RemoteDataSource(internal val apiService: ApiInterface) : BaseDataSource() {

    suspend fun getToken(
        body: HashMap<String, String>
    ) = getResult {
        GetTokenCall(this, body)()
    }

    suspend fun authorizeToken(token: String) = getNullableStringResult {
        apiService.authToken(token)
    }

}
