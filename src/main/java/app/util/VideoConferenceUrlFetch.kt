/*
 * Fetches the private video-conference URL; a null id or token throws NullPointerException on
 * invoke.
 */
package app.util

import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class VideoConferenceUrlFetch(
    private val conferenceId: String?,
    private val accessToken: String?
) {
    suspend operator fun invoke() = STWCallApi.getVideoConferencePrivateUrl(conferenceId!!, accessToken!!)
}
