/*
 * A one-to-one VoIP view model for video streaming, whose endCallIfNeeded override does nothing
 * for any context or async flag.
 */
package videostreaming

import android.content.Context
import app.call.video2.VideoStreamRepository
import voip.viewmodel.BaseVoipOneToOneViewModel

class VideoStreamingViewModel(val repository: VideoStreamRepository) :
    BaseVoipOneToOneViewModel(repository) {

    override fun endCallIfNeeded(context: Context, async: Boolean) {
        //do nothing
    }

}
