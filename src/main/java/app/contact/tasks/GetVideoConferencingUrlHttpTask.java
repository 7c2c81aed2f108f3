/*
 * Fetches a video conferencing URL for a thread id off the main thread and delivers it to a
 * callback. doInBackground sends a GET request and parses the returned JSON into a map. It marks
 * the result as success (17) only when the videoconfurl entry is a non-blank valid URL; anything
 * else, including an exception, marks it 19. On success the body is parsed again to return the
 * URL; otherwise null is returned. onPostExecute passes a non-blank URL to onSuccess and reports a
 * CallError with code 18 for a blank one.
 */
package app.contact.tasks;

import app.call5.ConferencingUrlCallbackWrapper;
import app.download.HttpRequestWrapper;
import app.download.HttpResult;
import app.media.StringUtil;
import app.mybusiness.TokenParams;

import app.json.JsonSerializer;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.logger.Logger;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GetVideoConferencingUrlHttpTask extends AsyncTask<String, Void, String>
{
    /**
     * Held weakly. Once the context is cleared, no request is made and the callback is never
     * invoked.
     */
    public final WeakReference<Context> contextRef;
    public final ConferencingUrlCallbackWrapper callback;

    public GetVideoConferencingUrlHttpTask(Context context, ConferencingUrlCallbackWrapper callback)
    {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    /**
     * Expects the thread id in params[0]; an empty array throws before any request is sent.
     */
    @Override
    public String doInBackground(final String... params)
    {
        String videoConferencingUrl = null;

        if (contextRef.get() != null)
        {
            String threadId = params[0];

            Logger.d(Pair.create("GetVideoConferencingUrlHttpTask", "doInBackground"), "VIDEO_CONFERENCING", Intrinsics.stringPlus("params : threadId = ", threadId));

            TokenParams tokenParams = new TokenParams(threadId);
            HttpResult httpResult = new HttpResult();
            List<Pair<String, String>> headers = new ArrayList<>();
            try
            {
                Logger.d(Pair.create("VideoConferencingUrlHttpRequest", "executeHttpRequest"), "NETWORK|HTTP", "executeHttpRequest = ");
                // Sends a GET with an empty header list and no body. The request target comes from
                // the provider built on the thread id.
                httpResult = new HttpRequestWrapper(1).performRequest("GET", (ArrayList) headers, null, true, new VideoConferencingUrlProvider(tokenParams));

                String dataToSend = null;
                if (httpResult != null)
                    dataToSend = httpResult.data.toString();


                Logger.d(Pair.create("VideoConferencingUrlHttpRequest", "execute"), "NETWORK|HTTP", "http request executed httpResult: " + httpResult);
                Logger.d(Pair.create("VideoConferencingUrlHttpRequest", "execute"), "NETWORK|HTTP", "http request executed result: " + dataToSend);

                if (!StringUtil.isBlank(dataToSend))
                {
                    if (httpResult == null)
                        httpResult = new HttpResult();

                    final JsonSerializer serializer = new JsonSerializer();
                    // Parses the body into a map only to validate it. A non-URL string or an
                    // absent videoconfurl key leads to type 19.
                    final Map<String, Object> receivedDataMap = serializer.fromJson(Map.class, dataToSend);

                    if (receivedDataMap.containsKey("videoconfurl"))
                    {
                        final String videoConfUrl = (String) receivedDataMap.get("videoconfurl");
                        if (!StringUtil.isBlank(videoConfUrl) && StringUtil.isValidUrl(videoConfUrl))
                        {
                            httpResult.type = 17;
                        }
                        else
                        {
                            httpResult.type = 19;
                        }
                    }
                    else
                    {
                        httpResult.type = 19;
                    }
                }
                else
                {
                    if (httpResult == null)
                        httpResult = new HttpResult();
                    httpResult.type = 19;
                }
            }
            catch (Exception e)
            {
                Logger.e(Pair.create("VideoConferencingUrlHttpRequest", "execute"), e, "NETWORK|HTTP", "Error");
                if (httpResult == null)
                    httpResult = new HttpResult();
                httpResult.type = 19;
            }

            Logger.d(Pair.create("GetVideoConferencingUrlHttpTask", "doInBackground"), "VIDEO_CONFERENCING", "httpResult = " + httpResult);
            // The body is parsed a second time, with JsonHelper, to read the URL. This runs only
            // for type 17, which is set only when that entry passed validation above; for any
            // other type null is returned.
            if (httpResult.type == 17)
            {
                Logger.d(Pair.create("GetVideoConferencingUrlHttpTask", "doInBackground"), "VIDEO_CONFERENCING", "Success to get video conferencing Url");
                final Map<String, Object> receivedDataMap = (Map<String, Object>) JsonHelper.fromJson(httpResult.data.toString(), Map.class);
                videoConferencingUrl = receivedDataMap.containsKey("videoconfurl") ? (String) receivedDataMap.get("videoconfurl") : null;
                if (StringUtil.isBlank(videoConferencingUrl))
                {
                    Logger.w(Pair.create("GetVideoConferencingUrlHttpTask", "doInBackground"), "VIDEO_CONFERENCING", "the new videoConferencingUrl is Null");
                }
            }
        }

        return videoConferencingUrl;
    }

    /**
     * Runs on the main thread. A null return from doInBackground, whether from a failure or a
     * cleared context, arrives here as a blank URL. It produces error code 18 as long as the
     * context is still present.
     */
    @Override
    public void onPostExecute(final String videoConferencingUrl)
    {
        Logger.i(Pair.create("GetVideoConferencingUrlHttpTask", "onPostExecute"), "VIDEO_CONFERENCING", "finished Getting video conferencing url from Http task");

        if (contextRef.get() != null)
        {
            if (StringUtil.isBlank(videoConferencingUrl))
            {
                Logger.w(Pair.create("GetVideoConferencingUrlHttpTask", "onPostExecute"), "VIDEO_CONFERENCING", "Error to get video conferencing url");
                if (callback != null)
                {
                    callback.onError(new CallError(18, "Conferencing URL could not be created (Empty URL!)"));
                }
            }
            else
            {
                if (callback != null)
                {
                    callback.onSuccess(videoConferencingUrl);
                }
            }
        }
    }
}
