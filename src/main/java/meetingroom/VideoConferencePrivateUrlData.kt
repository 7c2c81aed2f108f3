/*
 * Gson reads the videoconfurl JSON field into this class, which returns it unchanged.
 */
package meetingroom

import com.google.gson.annotations.SerializedName

data class VideoConferencePrivateUrlData(
    @SerializedName("videoconfurl")
    private var videoconfurl: String
) {

    fun getVideoconfUrl(): String {
        return videoconfurl
    }
}
