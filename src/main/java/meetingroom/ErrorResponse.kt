package meetingroom

import com.google.gson.annotations.SerializedName

/**
 * <p>
 * Holds the {@literal error} message of a response.
 * </p>
 */
class ErrorResponse {
     /**
      * Stays null when the response has no "error" field.
      */
     @SerializedName("error")
     private var error: String? = null

    fun getError(): String? {
        return error
    }
}
