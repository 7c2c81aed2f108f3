/*
 * Provides download URLs for a file name: getUrl returns the name unchanged, while getURL prefixes
 * it with a base URL and a path picked by type. Each event received makes the name be spoken
 * aloud.
 */
package app.async.tasks

import app.download.UrlProvider
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import net.gotev.uploadservice.http.CallbackUrlSource
import app.tts.TextToSpeechManager
import app.giphy.util.ContactsUpdater
class DownloadUrlSource(private val url: String?, private val type: Int) : UrlProvider, STWEventListener<STWEvent>, CallbackUrlSource {

    override fun getUrl() = url

    /**
     * Type 2 selects /picture_download/, and any other type selects /role_icon_download/. For
     * example, base B with url a.png and type 2 gives B/picture_download/a.png; a null base gives
     * null.
     */
    override fun getURL(): String? = ContactsUpdater.getBaseUrl()?.append(
        when (type) {
            2 -> "/picture_download/"
            else -> "/role_icon_download/"
        }
    )?.append(url)?.toString()

    override fun onEvent(event: STWEvent) {
        url?.let { TextToSpeechManager.speak(it) }
    }
}
