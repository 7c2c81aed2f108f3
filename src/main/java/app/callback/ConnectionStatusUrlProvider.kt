package app.callback

import app.attachment.download.TemplatePreviewUrlSource
import app.download.UrlProvider
import app.giphy.util.ContactsUpdater

/**
 * The URL of a subscriber's connection status request, <base>/connection_status/<id> (the
 * UrlProvider role of the R8-merged ListenerHolder, split out for its creator,
 * SubscriberStatusTask, which passes the id wrapped in a TemplatePreviewUrlSource). Null without a
 * base URL.
 */
class ConnectionStatusUrlProvider(private val urlSource: TemplatePreviewUrlSource) : UrlProvider {

    override fun getUrl(): String? {
        val bufferURL = ContactsUpdater.getBaseUrl() ?: return null
        bufferURL.append("/connection_status")
        bufferURL.append("/")
        bufferURL.append(urlSource.templateId)
        return bufferURL.toString()
    }
}
