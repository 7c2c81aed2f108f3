/*
 * Checks a token through the service order API's authorize call and returns the outcome as a
 * string Resource.
 */
package com.dormeren.smartms.scheduling.repository.datasource

import api.ServiceOrderApi
import com.dormeren.smartms.scheduling.repository.Resource

class APITokenDataSource(
    private val serviceOrderApi: ServiceOrderApi
) : BaseDataSource() {

    suspend fun authorizeToken(token: String): Resource<String> {
        return getNullableStringResult { serviceOrderApi.authorize(token) }
    }
}
