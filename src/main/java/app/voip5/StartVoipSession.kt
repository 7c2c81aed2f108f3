/*
 * Starts the view model's video streaming session, passing the activity.
 */
package app.voip5

class StartVoipSession(
        private val activity: BaseVoipActivity
) {

    suspend fun collect() {
        activity.baseVoipViewModel.startVideoStreamingSession(
                activity
        )
    }
}
