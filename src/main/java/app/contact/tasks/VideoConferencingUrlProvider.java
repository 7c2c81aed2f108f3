package app.contact.tasks;

import app.download.UrlProvider;
import app.giphy.util.ContactsUpdater;
import app.mybusiness.TokenParams;

/**
 * The URL GetVideoConferencingUrlHttpTask GETs for a thread id: the private url of the thread's
 * video conference,
 * "<base>/video_conference_private_url/video-conf/<threadId>", the endpoint VideoConferenceManager
 * reads for the "video-conf" conference type (its answer carries "videoconfurl"). Null when no base
 * URL is set.
 */
public final class VideoConferencingUrlProvider implements UrlProvider {
    public final TokenParams threadParams;

    public VideoConferencingUrlProvider(TokenParams threadParams) {
        this.threadParams = threadParams;
    }

    @Override
    public String getUrl() {
        StringBuffer baseUrl = ContactsUpdater.getBaseUrl();
        if (baseUrl == null) {
            return null;
        }
        return baseUrl.append("/video_conference_private_url/video-conf/").append(threadParams.getUrl()).toString();
    }
}
