/*
 * Wraps one untyped delegate object and casts it to whatever type each method needs. The HTTP
 * methods treat it as an HttpURLConnection. Other methods treat it as a geocoder callback, a
 * favorites grid view, a message request, a license toggle listener, a Context or an image plane.
 * An instance therefore serves only the methods matching the object it holds; any other call fails
 * with a ClassCastException. On the HTTP path, HttpRequestWrapper sets the delegate right after
 * creation. BaseHttpStack then calls setHeaders, writeBody, getServerResponseCode and
 * getServerResponseBody in that order, and disconnect releases the connection.
 */
package app.download;

import com.dormeren.smartms.R;


import app.media.CommonUtil;
import app.media.FileUtils;
import app.media.StringUtil;
import app.settings.KnoxLicenseToggleListener;
import app.util.StringUtils;



import app.eventbus.MessageEventBusService;
import app.eventbus.MessageEvent;











import preferences.PreferenceHelper;

import app.sip.request.MessageRequest2;


import ui.myrules.FavoriteSetting;
import ui.myrules.OnItemSelectedListener;


import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.Image;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dormeren.smartms.lib.core.api.myrules.STWMyRulesManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MessageHolder;
import com.dormeren.smartms.lib.hardware.api.devices.IKnoxLicenceUpdateCallback;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.map.ISearchLocation;
import com.dormeren.smartms.ui.view.FavoriteFeaturesGridView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.regex.Matcher;

import net.gotev.uploadservice.NameValue;
import net.gotev.uploadservice.http.HttpConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ExternalHttpConnection implements HttpConnection, IKnoxLicenceUpdateCallback, OnItemSelectedListener {

    /**
     * Set through a constructor, fromContext or directly by HttpRequestWrapper; no method checks
     * its type before casting.
     */
    public Object delegate;

    public ExternalHttpConnection(Object delegate) {
        this.delegate = delegate;
    }

    /**
     * Gives the same result as the one-argument constructor; the instance serves the Context-based
     * getItemLimitForScreen.
     */
    public static ExternalHttpConnection fromContext(Context context) {
        ExternalHttpConnection connection = new ExternalHttpConnection();
        connection.delegate = context;
        return connection;
    }

    /**
     * Reports the "display_name" field of a raw geocoder reply to the ISearchLocation delegate. A
     * blank reply, "[]" or a JSON parse error reports null. A JSON object without the field
     * reports an empty string, since optString falls back to "". The callback runs in each case as
     * long as a delegate is present.
     */
    public void parseDisplayName(Object result) {
        String resultString = (String) result;
        String locationName = null;
        // "[]" is compared after trimming, so " [] " also counts as no result. A non-empty array
        // such as "[{...}]" fails to parse as an object and ends as null.
        if (!StringUtil.isBlank(resultString) && !resultString.trim().equals("[]")) {
            try {
                JSONObject locationJson = new JSONObject(resultString);
                locationName = locationJson.optString("display_name");
            } catch (JSONException e) {
                Logger.e(Pair.create("OSMLocationParser", "parseOSMGeocoderCountryCode"), e, "GEOCODING", "Error when parsing OSM geocoder result json");
            }
        }
        ISearchLocation searchLocation = (ISearchLocation) delegate;
        if (searchLocation != null) {
            searchLocation.onComplete(locationName);
        }
    }

    @Override
    public void onItemSelected(FavoriteSetting item) {
        FavoriteFeaturesGridView gridView = (FavoriteFeaturesGridView) delegate;
        Toast.makeText(gridView.getContext(), R.string.manage_favorites_success, Toast.LENGTH_SHORT).show();
        //remove feature from favorite
        int rank = item.rank;
        String title = item.title;
        if (1 == rank) {
            // The default list applies while nothing is stored, so the first removal saves the
            // defaults minus the chosen feature.
            String favoritesPref = PreferenceHelper.getInstance(gridView.getContext()).getString("favorite_settings_features", "AVAILABILITY,LONE_WORKER,GEOLOCATION,ACCESSORIES");
            String[] array = favoritesPref.split(",");
            ArrayList<String> items = new ArrayList<>(Arrays.asList(array));
            // remove(Object) drops only the first equal entry, so a title stored twice keeps one
            // copy.
            items.remove(title);
            // Example: "AVAILABILITY,LONE_WORKER,GEOLOCATION" with LONE_WORKER removed becomes
            // "AVAILABILITY,GEOLOCATION". Removing the only remaining entry stores an empty
            // string.
            String newValue = "";
            for (String value : items) {
                if (!StringUtils.isEmpty(newValue)) {
                    newValue = newValue + ",";
                }
                newValue = newValue + value;
            }
            PreferenceHelper.getInstance(gridView.getContext()).putString("favorite_settings_features", newValue);
        } else if (2 == rank) {
            //remove package from favorite intent
            STWMyRulesManager.getInstance().removePackageFromFavorites(gridView.getContext(), title);
        }
        // This only switches the hint text; the adapter's item list is read as it currently
        // stands.
        if (gridView.getAdapter().items.size() == 0) {
            gridView.getManageFavorite().setText(R.string.add_manage_favorites);
        }
    }

    @Override
    public void close() {
        Logger.d(Pair.create(ExternalHttpConnection.class.getSimpleName(), "close"), ExternalHttpConnection.class.getSimpleName(), "closing connection");
        HttpURLConnection connection = (HttpURLConnection) delegate;
        if (connection != null) {
            try {
                // If the input stream cannot be obtained or closed, the output stream is closed
                // instead before the next step.
                connection.getInputStream().close();
            } catch (Exception e) {
                try {
                    connection.getOutputStream().close();
                } catch (Exception excluded) {
                }
            } // input stream close

            // Each step has its own try, so a failure in one does not skip the others and
            // disconnect is still attempted.
            try {
                connection.getOutputStream().close();
            } catch (Exception excluded) {
            } // output stream close

            try {
                // A failed flush falls back to one more close attempt on the output stream.
                connection.getOutputStream().flush();
            } catch (Exception e) {
                try {
                    connection.getOutputStream().close();
                } catch (Exception ince) {
                }
            } // output stream flush

            try {
                // Only a disconnect failure is logged; the stream steps fail silently.
                connection.disconnect();
            } catch (Exception oce) {
                Logger.e(Pair.create(ExternalHttpConnection.class.getSimpleName(), "close"), oce, "d", "Error while closing connection");
            } // disconnect
        }
    }

    @Override
    public void disconnect() {
        // Does the same as close apart from one extra log line; BaseHttpRequest calls this after
        // each request that opened a connection.
        Logger.d(Pair.create(ExternalHttpConnection.class.getSimpleName(), "disconnect"), ExternalHttpConnection.class.getSimpleName(), "closing connection");
        close();
    }

    /**
     * Builds a MessageHolder from the MessageRequest2 delegate's message, recipients and groups.
     * It then posts the holder on the message event bus, tagged with the request's code. Nothing
     * is returned; listeners receive the holder through the event.
     */
    public void runRequest() {
        MessageRequest2 manager = (MessageRequest2) delegate;
        int requestCode = manager.getRequestCode();
        MessageHolder messageHolder = null;
        if (messageHolder == null) {
            // Prepare holder
            messageHolder = new MessageHolder();
            messageHolder.setMessage((BaseMessage) manager.message);
            messageHolder.setPhoneItemList(CommonUtil.copyList((ArrayList) manager.recipients));
            messageHolder.setContactItemList(CommonUtil.copyList((ArrayList) manager.groups));
        }
        Logger.d(Pair.create("SwBaseRequest", "execute"), "REQUEST", "RequestCode = " + requestCode);
        MessageEventBusService eventBus = MessageEventBusService.getInstance();
        int eventRequestCode = manager.getRequestCode();
        eventBus.post(new MessageEvent(eventRequestCode, messageHolder));
    }

    @Override
    public int getContentLength() {
        return ((HttpURLConnection) delegate).getContentLength();
    }

    @Override
    public String getContentType() {
        return ((HttpURLConnection) delegate).getContentType();
    }

    @Override
    public Activity getCurrentActivity() {
        return ((KnoxLicenseToggleListener) delegate).fragment.getActivity();
    }

    @Override
    public byte[] getServerResponseBody() throws IOException {
        InputStream stream = null;
        try {
            stream = getServerResponseBodyStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // a failed read is reported to the caller
            try {
                while (true) {
                    int read = stream.read(buffer, 0, 4096);
                    if (read <= 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
            } catch (IOException e) {
                throw e;
            } catch (Exception ignored) {
                // a null error stream (a reply without body) gives an empty array
            }
            return output.toByteArray();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    Logger.e(Pair.create(ExternalHttpConnection.class.getSimpleName(), "getServerResponseBody"), e, "d", "Error while closing server response stream");
                }
            }
        }
    }

    @Override
    public InputStream getServerResponseBodyStream() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) delegate;
        return connection.getResponseCode() / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
    }

    @Override
    public int getServerResponseCode() throws IOException {
        return ((HttpURLConnection) delegate).getResponseCode();
    }

    @Override
    public LinkedHashMap getServerResponseHeaders() {
        Map<String, List<String>> headerFields = ((HttpURLConnection) delegate).getHeaderFields();
        if (headerFields == null) {
            return null;
        }
        // The map is sized to the full header count, including the null-key entry that is skipped
        // below.
        LinkedHashMap map = new LinkedHashMap<>(headerFields.size());
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            if (entry.getKey() != null) {
                StringBuilder builder = new StringBuilder();
                // Repeated values are joined with ", ": ["a", "b"] becomes "a, b".
                for (String value : entry.getValue()) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(value);
                }
                map.put(entry.getKey(), builder.toString());
            }
        }
        return map;
    }

    /**
     * This and the two stride getters below serve an Image.Plane delegate. Together they give the
     * bytes and layout for reading a pixel at row * rowStride + column * pixelStride.
     */
    public ByteBuffer getBuffer() {
        return ((Image.Plane) delegate).getBuffer();
    }

    /**
     * Returns 5 unless both the smallest width and the current width are at most 600 dp. Below
     * that it returns 4, unless the width is under 500 dp and is either at most 480 dp or paired
     * with a height of at most 640 dp. Otherwise it returns 3 from 360 dp wide and 2 below. For
     * example, a 411 by 891 dp phone gets 3, a 490 by 900 dp window gets 4, and an 800 dp wide
     * screen gets 5.
     */
    public int getItemLimitForScreen() {
        Configuration configuration = ((Context) delegate).getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        int screenHeightDp = configuration.screenHeightDp;
        if (configuration.smallestScreenWidthDp <= 600 && screenWidthDp <= 600
                && (screenWidthDp <= 960 || screenHeightDp <= 720) && (screenWidthDp <= 720 || screenHeightDp <= 960)) {
            if (screenWidthDp < 500 && (screenWidthDp <= 640 || screenHeightDp <= 480)
                    && (screenWidthDp <= 480 || screenHeightDp <= 640)) {
                if (screenWidthDp >= 360) {
                    return 3;
                }
                return 2;
            }
            return 4;
        }
        return 5;
    }

    public int getPixelStride() {
        return ((Image.Plane) delegate).getPixelStride();
    }

    public int getRowStride() {
        return ((Image.Plane) delegate).getRowStride();
    }

    /**
     * Copies the license update result onto the fragment's switch: true checks it and false
     * unchecks it.
     */
    @Override
    public void onCompletion(boolean z) {
        ((KnoxLicenseToggleListener) delegate).fragment.xCoverSwitch.setChecked(z);
    }

    /**
     * Returns false for every view id and action, so no action is reported as handled.
     */
    public boolean handleAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    /**
     * A known total length switches the connection to fixed-length streaming. Otherwise chunked
     * mode is set only when output is enabled, which HttpRequestWrapper does for methods other
     * than GET and HEAD; chunk length 0 lets HttpURLConnection choose its default size. This must
     * run before the connection is opened, because streaming mode and request properties cannot
     * change afterwards.
     */
    @Override
    public void setHeaders(List<NameValue> requestHeaders, boolean fixedLength, long totalBytes) {
        HttpURLConnection connection = (HttpURLConnection) delegate;
        if (fixedLength) {
            connection.setFixedLengthStreamingMode(totalBytes);
        } else if (connection.getDoOutput()) {
            connection.setChunkedStreamingMode(0);
        }
        // A null header list adds no request properties; a name given twice keeps the last value
        // set.
        for (NameValue value : requestHeaders == null ? new ArrayList<NameValue>() : requestHeaders) {
            connection.setRequestProperty(value.getName(), value.getValue());
        }
    }

    @Override
    public void writeBody(byte[] bytes) throws IOException {
        OutputStream stream = null;
        try {
            stream = ((HttpURLConnection) delegate).getOutputStream();
            stream.write(bytes, 0, bytes.length);
        } catch (IOException e) {
            if (stream != null) {
                FileUtils.closeQuietly(stream);
            }
            throw e;
        }
    }

    @Override
    public void writeBody(byte[] bytes, int length) throws IOException {
        OutputStream stream = null;
        try {
            stream = ((HttpURLConnection) delegate).getOutputStream();
            stream.write(bytes, 0, length);
        } catch (IOException e) {
            if (stream != null) {
                FileUtils.closeQuietly(stream);
            }
            throw e;
        }
    }

    /**
     * Leaves delegate null; callers must assign it before any method that casts it.
     */
    public ExternalHttpConnection() {
    }
}
