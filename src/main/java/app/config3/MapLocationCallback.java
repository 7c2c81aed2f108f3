/*
 * Receives the outcome of a place search: errors are logged and reported to the optional
 * ISearchLocation with a flag, and successful bodies are parsed into PositionItem lists through
 * LocatorFactory.mapProvider before onComplete.
 */
package app.config3;

import app.util.StringUtils;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.template.location.PositionItem;
import com.dormeren.smartms.lib.template.map.ISearchLocation;
import com.dormeren.smartms.service.volley.VolleyError;

import java.util.List;

import network.ErrorListener2;
import network.ResponseListener;
public final class MapLocationCallback implements ErrorListener2, ResponseListener<String> {
    /**
     * May be null; both callbacks still log but then skip notifying it.
     */
    public final ISearchLocation searchLocation;

    public MapLocationCallback(ISearchLocation iSearchLocation) {
        this.searchLocation = iSearchLocation;
    }

    @Override // app.network.ErrorListener2
    public void onError(VolleyError volleyError) {
        STWLoggerHelper.LOGGER.e(Pair.create("MapLocationInitializer", "searchForPlace"), volleyError, "GEOLOC_WHERE_ARE_YOU", "Error occured when search place!");
        ISearchLocation iSearchLocation = this.searchLocation;
        if (iSearchLocation != null) {
            // The flag is true only for a non-null error whose code is 6; a null error gives
            // false.
            iSearchLocation.onError(volleyError != null && volleyError.getErrorCode() == 6);
        }
    }

    @Override // app.network.ResponseListener
    public void onResponse(String str) {
        List<PositionItem> list;
        if (StringUtils.isEmpty(str)) {
            STWLoggerHelper.LOGGER.d(Pair.create("MapLocationInitializer", "searchForPlace"), "GEOLOC_WHERE_ARE_YOU", "response is empty");
            // An empty response completes with a null list rather than an empty one, so onComplete
            // must accept null.
            list = null;
        } else {
            Pair create = Pair.create("MapLocationInitializer", "searchForPlace");
            StringBuilder sb = new StringBuilder();
            sb.append("parse places from response");
            STWLoggerHelper.LOGGER.d(create, "GEOLOC_WHERE_ARE_YOU", sb.toString());
            // Throws NullPointerException if mapProvider has not been set yet.
            list = LocatorFactory.mapProvider.handleParsePlaces(str);
        }
        ISearchLocation iSearchLocation = this.searchLocation;
        if (iSearchLocation != null) {
            iSearchLocation.onComplete(list);
        }
    }
}
