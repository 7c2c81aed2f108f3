package app.invite;

import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dormeren.smartms.lib.core.data.item.WMTSLayer;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.service.volley.VolleyError;
import com.facebook.imagepipeline.nativecode.b_2;

import java.io.UnsupportedEncodingException;

import network.ErrorListener2;
import network.ResponseListener;

/**
 * Downloads the WMTS GetCapabilities document of the ArcGIS map provider
 * (ArcGisConfiguration.downloadWmtsBaseUrl) and hands the layer whose title is the configured
 * layer identifier to the response listener (ArcGisConfigCallback stores its base tile URL, file
 * ending and max zoom). A document that cannot be parsed, or has no such layer, is delivered as
 * null, which the callback reports as a failed parse; a failed download goes to the error
 * listener. Once cancelled no answer is delivered.
 */
public final class WmtsDownloadTask extends Request<WMTSLayer> {

    private final Object lock = new Object();
    private final String layerIdentifier;
    private ResponseListener listener;

    /**
     * Whether the account allows TLS for the ArcGIS provider (set by the caller before queueing).
     * The shared queue's HTTP stack follows the scheme of the configured URL itself.
     */
    public boolean enabled;

    public WmtsDownloadTask(String url, String layerIdentifier, ResponseListener responseListener, ErrorListener2 errorListener) {
        super(Method.GET, url, error -> errorListener.onError(new VolleyError(error)));
        this.layerIdentifier = layerIdentifier;
        this.listener = responseListener;
    }

    @Override
    protected Response<WMTSLayer> parseNetworkResponse(NetworkResponse response) {
        String capabilities;
        try {
            capabilities = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            capabilities = new String(response.data);
        }
        WMTSLayer layer = null;
        try {
            layer = b_2.parseWmtsLayer(capabilities, layerIdentifier);
        } catch (Exception e) {
            Logger.e(Pair.create("ArcGisConfiguration", "downloadAndParseWMTSBaseURL"), e, "NETWORK|HTTP",
                    "Error occurred when trying to parse ArcGis XML capabilities");
        }
        return Response.success(layer, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void deliverResponse(WMTSLayer response) {
        ResponseListener current;
        synchronized (lock) {
            current = listener;
        }
        if (current != null) {
            current.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }
}
