/*
 * Loads the list of countries offered for phone input from the bundled countries.json asset.
 * loadCountries reads the asset as UTF-8 text through getContentFromAssetsFile, turns it into a
 * JSONObject with parseData, then walks its "allCountries" array, building one Country from each
 * inner array of name, ISO code and dial code. Each stage logs its own failure and passes null
 * onward instead of throwing, so callers must be ready for a null list.
 */
package phoneinput;

import app.util.FileUtil;
import app.util.StringUtils;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Country {

    public String name;
    public String dialCode;
    public String isoCode;
    public Country()
    {
    }
    /**
     * Returns null, not an empty list, when the asset is missing or empty, the JSON is malformed,
     * "allCountries" is absent or empty, or no entry is a non-empty array.
     */
    public static ArrayList<Country> loadCountries(final Context context)
    {
        String jsonStringFocusedData = getContentFromAssetsFile(context, "countries.json");
        JSONObject jsonObjectCountries = null;
        if (!StringUtils.isEmpty(jsonStringFocusedData)) {
            jsonObjectCountries = parseData(jsonStringFocusedData);
        }
        // The list is created only when the first country is added, so a file with no usable
        // entries yields null.
        ArrayList listCountries = null;
        if (jsonObjectCountries != null) {
            JSONArray jsonArrayCountries = jsonObjectCountries.optJSONArray("allCountries");
            if (jsonArrayCountries != null && jsonArrayCountries.length() > 0) {
                for (int i = 0, size = jsonArrayCountries.length(); i < size; i++) {
                    // An entry that is not an array is logged and skipped, and the loop moves on
                    // to the next entry.
                    JSONArray country = null;
                    try {
                        country = jsonArrayCountries.getJSONArray(i);
                    } catch (JSONException e) {
                        STWLoggerHelper.LOGGER.e(Pair.create("Country", "parseData"), e, "CONTACT", "parseData : IOException error occurred when parsing json country data");
                    }
                    if (country != null && country.length() > 0) {
                        Country account = new Country();
                        // Values are read by position: index 0 is the name, 1 the ISO code and 2
                        // the dial code, and any further values are ignored. For ["France", "fr",
                        // "33"] the name is France, isoCode is fr and dialCode is 33, while a
                        // two-value entry is still added with dialCode left null.
                        for (int j = 0; j < country.length(); j++) {
                            try {
                                String jsonStringValue = String.valueOf(country.get(j));
                                switch (j) {
                                    case 0:
                                        account.name = jsonStringValue;
                                        break;
                                    case 1:
                                        account.isoCode = jsonStringValue;
                                        break;
                                    case 2:
                                        account.dialCode = jsonStringValue;
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                STWLoggerHelper.LOGGER.e(Pair.create("Country", "Country"), e
                                        , "VIEW", "an error occurred ");
                            }
                        }
                        if (listCountries == null) {
                            listCountries = new ArrayList<>();
                        }
                        listCountries.add(account);
                    }
                }
            }
        }
        return listCountries;
    }
    /**
     * Returns the whole asset as UTF-8 text, or null if it cannot be opened or read, or if the
     * read returns no bytes.
     */
    private static String getContentFromAssetsFile(final Context context, final String filePath)
    {
        // Static read of FileUtil; the value is not used
        int zeroValue = FileUtil.ZERO_VALUE;
        String res = null;
        InputStream is = null;
        // The outer catch handles a failure to open the asset, and the inner one handles a failure
        // while sizing or reading it.
        try {
            is = context.getAssets().open(filePath);
            try {
                // The buffer is sized from available() and filled by a single read. An empty asset
                // gives a zero-length buffer, a read of 0 and therefore a null result.
                int size = is.available();
                byte[] buffer = new byte[size];
                int bytesRead = is.read(buffer);
                if (bytesRead > 0) {
                    res = new String(buffer, StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                STWLoggerHelper.LOGGER.w(Pair.create("FileUtil", "getContentFromAssetsFile"), "APPLICATION", "getContentFromAssetsFile : IOException error occured when loading json from file!");
            }
        } catch (IOException e) {
            STWLoggerHelper.LOGGER.w(Pair.create("FileUtil", "getContentFromAssetsFile"), "APPLICATION", "getContentFromAssetsFile : IOException error occured when loading json from file!");
        } finally {
            // This runs on both success and failure, including when open failed and the stream is
            // still null.
            FileUtil.closeQuietly(is);
        }
        return res;
    }
    /**
     * Returns null instead of throwing when the text is not a valid JSON object.
     */
    private static JSONObject parseData(String string)
    {
        JSONObject res = null;
        try {
            res = new JSONObject(string);
        } catch (JSONException e) {
            STWLoggerHelper.LOGGER.w(Pair.create("Country", "parseData"), "CONTACT", "parseData : IOException error occured when parsing json country data");
        }
        return res;
    }
    public final String getIsoCode()
    {
        // The code is upper-cased with Locale.ROOT, so "fr" becomes "FR". A null or empty
        // code is returned unchanged.
        return !StringUtils.isEmpty(isoCode) ? isoCode.toUpperCase(Locale.ROOT) : isoCode;
    }
}
