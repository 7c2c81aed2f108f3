/*
 * Fetches preview metadata for a web address through the Embedly extract endpoint and turns the
 * reply into a LinkModel. getWebsiteMetadata checks its input, builds the request URL with
 * constructEmbedlyUrl (API key read from resources), and passes it to the injected ILinkRequester.
 * The requester's callback maps the JSON into the model, rewriting the first image into a
 * thumbnail URL on the resize service at width 150. Missing input, a missing requester, request
 * errors and network errors all end in onFailed, while a null JSON reply ends in onSuccess with a
 * null model.
 */
package com.dormeren.smartms.lib.std.network.http.embedly;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.std.logger.Logger;
import com.dormeren.smartms.lib.template.link.ILinkProvider;
import com.dormeren.smartms.lib.template.link.ILinkRequester;
import com.dormeren.smartms.lib.template.link.LinkModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmbedlyBaseLinkProvider implements ILinkProvider {

    private static final String CLASS_NAME = "SWLinkProvider";
    private static final String EMBEDLY_BASE_URL = "https://api.embed.ly/1/extract";
    /**
     * May be null; in that case every call to getWebsiteMetadata that passes the input checks
     * reports onFailed without any request.
     */
    private ILinkRequester mLinkRequester;

    public EmbedlyBaseLinkProvider(@Nullable ILinkRequester linkRequester) {
        this.mLinkRequester = linkRequester;
    }

    /**
     *  Construct the EMBEDLY URL
     * @param context : used to read the API key
     * @param US_URL : Url of the website
     * @return URL EMBEDLY_BASE_URL + params
     */
    private static String constructEmbedlyUrl(Context context, String US_URL) {
        // The key is read on every call, so a change to the string resource takes effect without
        // rebuilding this object.
        String keyString = context.getString(R.string.embedly_api_key);
        String finalParams = null;
        String key = "key", finalUrl = "url";
        String format = "format", secure = "secure", json_format = "json", secure_format = "true";
        try {
            finalParams = key + "=";
            finalParams += keyString;
            finalParams += "&";
            if (!TextUtils.isEmpty(US_URL)) {
                finalParams += finalUrl + "=" + URLEncoder.encode(US_URL, "UTF-8") + "&";
            }
            // The result is always "key=<key>&url=<encoded>&format=json&secure=true", with the url
            // pair left out when the address is empty.
            finalParams += format + "=" + json_format + "&" +
                    secure + "=" + secure_format;
        } catch (UnsupportedEncodingException ue) {
            Logger.error(CLASS_NAME, "Error", ue);
        }
        // The API key is masked so that it does not end up in the logs
        String loggedParams = TextUtils.isEmpty(keyString) ? finalParams : finalParams.replace(keyString, "***");
        Logger.debug(CLASS_NAME, " Url Parameters  : " + loggedParams);
        return EMBEDLY_BASE_URL + "?" + finalParams;
    }

    @Override
    public void getWebsiteMetadata(@Nullable final Context context,
                                   @Nullable final String US_URL,
                                   @Nullable final IMetadataCallback metadataCallback) {

        // Without a context the API key cannot be read, so this is treated like an empty address
        // and reported as a failure.
        if (TextUtils.isEmpty(US_URL) || context == null) {
            if (metadataCallback != null) {
                metadataCallback.onFailed();
            }
            return;
        }

        String embedlyUrl = constructEmbedlyUrl(context, US_URL);

        if (TextUtils.isEmpty(embedlyUrl)) {
            if (metadataCallback != null) {
                metadataCallback.onFailed();
            }
            return;
        }
        // Each of the requester's outcomes is forwarded to the single metadata callback, and a
        // null callback silently drops the result.
        if (mLinkRequester != null) {
            mLinkRequester.doRequest(context, embedlyUrl, new ILinkRequester.Callback() {
                @Override
                public void onError() {
                    if (metadataCallback != null) {
                        metadataCallback.onFailed();
                    }
                }

                @Override
                public void onNetworkError() {
                    if (metadataCallback != null) {
                        metadataCallback.onFailed();
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (metadataCallback != null) {
                        LinkModel linkModel;

                        // A missing reply is still passed to onSuccess, so callers of onSuccess
                        // must accept a null model.
                        if (response == null) {
                            Logger.warn("EmbedlyModelFactory",
                                    "embedlyJson is null");
                            linkModel = null;
                        } else {

                            linkModel = new LinkModel();

                            // optString returns an empty string for absent keys, so these three
                            // values are never null.
                            String url = response.optString("provider_url"); // linkBase provider_url
                            String description = response.optString("description"); // linkbase description
                            String title = response.optString("title"); // linkbase title

                            // A missing top-level title falls back to the title inside the "media"
                            // object, when that object exists.
                            if (TextUtils.isEmpty(title)) {
                                JSONObject media = response.optJSONObject("media");
                                if (media != null) {
                                    title = media.optString("title");
                                }
                            }

                            // For image link
                            String imgUrl = null;
                            // Only the first entry of the images array is used; an empty or
                            // missing array leaves imgUrl null and no thumbnail is set.
                            JSONArray imagesList = response.optJSONArray("images");
                            if (imagesList != null && imagesList.length() > 0) {
                                JSONObject secondImgObject = imagesList.optJSONObject(0);
                                if (secondImgObject != null) {
                                    imgUrl = secondImgObject.optString("url");
                                }
                            }

                            // The literal text "null" is rejected along with empty values, so a
                            // JSON null is never shown as a title, description or image.
                            if (!TextUtils.isEmpty(title) && !"null".equals(title)) {
                                linkModel.setTitle(title);
                            }
                            if (!TextUtils.isEmpty(description) && !"null".equals(description)) {
                                linkModel.setDescription(description);
                            }
                            // The provider address is set without filtering, so it can be an empty
                            // string when the reply lacks provider_url.
                            linkModel.setLink(url);
                            if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
                                Uri imgUri = Uri.parse(imgUrl);
                                String parsedSecureKey = "";
                                // If the image address already carries "key" and "url" query
                                // parameters, those are reused so that the resize request points
                                // at the underlying image.
                                String secureKey = imgUri.getQueryParameter("key");
                                if (!TextUtils.isEmpty(secureKey)) {
                                    parsedSecureKey = secureKey;
                                }
                                String parsedImgUrl = imgUrl;
                                String secureImgUrl = imgUri.getQueryParameter("url");
                                if (!TextUtils.isEmpty(secureImgUrl)) {
                                    parsedImgUrl = secureImgUrl;
                                }
                                String secureThumbnailUrlL = "";
                                try {
                                    if (!TextUtils.isEmpty(parsedImgUrl)) {
                                        secureThumbnailUrlL += "url=" + URLEncoder.encode(parsedImgUrl, "UTF-8");
                                        secureThumbnailUrlL += "&";
                                    }
                                    if (!TextUtils.isEmpty(parsedSecureKey)) {
                                        secureThumbnailUrlL += "key";
                                        secureThumbnailUrlL += "=";
                                        secureThumbnailUrlL += URLEncoder.encode(parsedSecureKey, "UTF-8");
                                        secureThumbnailUrlL += "&";
                                    }
                                    // Width is always appended last, so the string never ends with
                                    // a dangling "&".
                                    secureThumbnailUrlL += "width";
                                    secureThumbnailUrlL += "=";
                                    secureThumbnailUrlL += "150";
                                } catch (UnsupportedEncodingException e) {
                                    Logger.warn("EmbedlyModelFactory", "UnsupportedEncodingException: " + e.getMessage());
                                }

                                Logger.debug("EmbedlyModelFactory", "secureThumbnailUrlL: " + "https://i.embed.ly/1/display/resize?" + secureThumbnailUrlL);
                                String thumbnailUrl = "https://i.embed.ly/1/display/resize?" + secureThumbnailUrlL;
                                if (!TextUtils.isEmpty(thumbnailUrl)) {
                                    linkModel.setThumbnail(thumbnailUrl);
                                }
                            }
                        }
                        // Reached for both a null and a filled model, but only when a callback was
                        // supplied.
                        metadataCallback.onSuccess(linkModel);
                    }
                }
            });
        } else if (metadataCallback != null) {
            // With no requester there is nothing to perform the call, so the request fails at
            // once.
            metadataCallback.onFailed();
        }


    }
}
