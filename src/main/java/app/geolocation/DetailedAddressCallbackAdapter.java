/*
 * Turns a raw map of address fields into a detailed-address result, removing from the full address
 * every piece that repeats the zip code, city, country or state. accept reads the five fields,
 * splits the address on commas, cleans each part, joins the surviving parts with commas and hands
 * the result and the four separate fields to onComplete. A null map is reported as error 3
 * instead.
 */
package app.geolocation;

import geolocation2.Callback2;

import app.media.StringUtil;

import android.text.TextUtils;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestDetailedAddressListener;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;



public final class DetailedAddressCallbackAdapter implements Callback2 {

    /**
     * Referenced in accept once per address part, but none of its state feeds into the cleaned
     * result.
     */
    public final GeolocationManager manager;

    public final STWRequestDetailedAddressListener listener;

    public DetailedAddressCallbackAdapter(
            GeolocationManager manager,
            STWRequestDetailedAddressListener listener
    ) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void accept(Object o) {
        Map map = (Map) o;

        if (map == null) {
            if (this.listener != null) {
                this.listener.onError(
                        new GeolocationError(3, "There is no result for this position")
                );
            }
        } else {
            // Each field is read by its literal key and cast to String; a missing key gives null,
            // and a null or blank field is simply left out of the filtering.
            String zipCode = (String) map.get("ZIP_CODE_FIELD");
            
            String city = (String) map.get("CITY_FIELD");
            
            String country = (String) map.get("COUNTRY_FIELD");
            
            String state = (String) map.get("STATE_FIELD");
            
            String address = (String) map.get("ADDRESS_FIELD");

            // Commas are the only part separator, and each part keeps its surrounding spaces until
            // it is trimmed for comparison.
            String[] splitParts = address.split(",");
            
            List cleanedParts = null;

            for (int i = 0; i < splitParts.length; i++) {
                String part = splitParts[i];

                manager.getClass();

                Logger.d(Pair.create("GeolocationManager", "getAddressValue"), "MY_BUSINESSWIDGET", "getAddressValue");

                String cleanedValue = null;

                // A blank part skips cleaning, stays blank and is then discarded by the check
                // below.
                if (!StringUtil.isBlank(part)) {
                    cleanedValue = "";

                    // A part equal to the zip code, city, country or state is dropped entirely
                    if (
                            (StringUtil.isBlank(zipCode) || !part.trim().equals(zipCode.trim())) &&
                            (StringUtil.isBlank(city)    || !part.trim().equals(city.trim()))    &&
                            (StringUtil.isBlank(country) || !part.trim().equals(country.trim())) &&
                            (StringUtil.isBlank(state)   || !part.trim().equals(state.trim()))
                    ) {
                        // A part that survives the whole-part test is split on single spaces, so a
                        // zip code or city embedded in a longer part can still be removed word by
                        // word.
                        String[] words = part.trim().split(" ");

                        List cleanedWords = null;

                        for (String word : words) {
                            // Empty words produced by repeated spaces are not blank-matched, so
                            // they are kept and the original spacing survives the rejoin.
                            if (
                                    !StringUtil.isBlank(word) &&
                                            ((!StringUtil.isBlank(zipCode) && word.trim().equals(zipCode.trim())) ||
                                            (!StringUtil.isBlank(city) && word.trim().equals(city.trim())) ||
                                            (!StringUtil.isBlank(country) && word.trim().equals(country.trim())) ||
                                            (!StringUtil.isBlank(state) && word.trim().equals(state.trim())))
                            ) {
                                continue;
                            }

                            if (cleanedWords == null) {
                                cleanedWords = new ArrayList();
                            }

                            cleanedWords.add(word);
                        }

                        // Kept words are rejoined with single spaces starting from an empty
                        // string; if every word was removed, cleanedValue stays empty and the
                        // blank check below drops the part.
                        if (cleanedWords != null) {
                            for (int j = 0; j < cleanedWords.size(); j++) {
                                if (j == 0) {
                                    cleanedValue = new StringBuilder().append(cleanedValue)
                                            .append(cleanedWords.get(j))
                                            .toString();
                                } else {
                                    cleanedValue = new StringBuilder().append(cleanedValue).append(" ")
                                            .append(cleanedWords.get(j))
                                            .toString();
                                }
                            }
                        }
                    }

                    part = cleanedValue;
                }

                if (!StringUtil.isBlank(part)) {
                    if (cleanedParts == null) {
                        cleanedParts = new ArrayList();
                    }

                    cleanedParts.add(part);
                }
            }

            Pattern p = StringUtil.COMBINING_MARKS;
            
            // Parts are joined with a bare comma and no space, and null is sent when no part
            // survived. Example: "10 Main St, Apt 4, 12345 Springfield, USA" with zip "12345",
            // city "Springfield" and country "USA" drops the last two parts and yields "10 Main
            // St,Apt 4".
            String result = cleanedParts == null ? null : TextUtils.join(",", cleanedParts);

            if (this.listener != null) {
                this.listener.onComplete(result, zipCode, city, country, state);
            }
        }
    }
}
