/*
 * Reads help content from a URI off the main thread and shows it as HTML with clickable links. The
 * progress bar is shown while the read runs.
 */
package app.callbacks

import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.InformationAndHelpActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.util.Pair
import java.io.IOException
import app.util.FileUtil

class InfoContentLoader(private val activity: InformationAndHelpActivity){
    /**
     * Touches views before and after the IO switch, so it must run in a coroutine on the main
     * thread.
     */
    suspend fun load() {
        activity.progressBar?.visibility = View.VISIBLE
        val content = withContext(Dispatchers.IO) {
            // A null helpUri, a null stream or an IOException each yield null content, and the
            // display step below is then skipped.
            activity.helpUri?.let { fileUri ->
                try {
                    activity.contentResolver.openInputStream(fileUri)?.let { inputStream ->
                        FileUtil.readStreamWithBuffer(inputStream)
                    }
                } catch (ioException: IOException) {
                    STWLoggerHelper.LOGGER.e(
                        Pair.create("InformationAndHelpActivity", "getInfoAndHelpContent"),
                        ioException,
                        "SETTINGS|SETTINGS_USER",
                        "Reading privacy policy file error!"
                    )
                    null
                }
            }

        }
        content?.let {
            val markupHelpContent = Html.fromHtml(it)
            // LinkMovementMethod makes links in the parsed HTML respond to taps.
            activity.contentText?.movementMethod = LinkMovementMethod.getInstance()
            activity.contentText?.text = markupHelpContent
            activity.progressBar?.visibility = View.GONE

        }
    }
}
