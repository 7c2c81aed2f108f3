/*
 * Fetches the call state stored under key, using the application-wide context, as a suspending
 * call.
 */
package ptt

import com.dormeren.smartms.MainApplication

import app.voip.onetoone.CallStateRepository

class ContextKeyLoader(
    private val repository: PttRepository,
    private val key: String
) {

    suspend fun load() =
        CallStateRepository.fetchCall(MainApplication.context, key)

}
