/*
 * Builds and serves the HTTP port as a string with a leading colon. initPorts fills a static list
 * from the account's configured ports. getCurrentHttpPort returns the stored current port when
 * fallback is enabled, and otherwise the first configured port. A lock guards reading and
 * resetting the stored preference.
 */
package app.download;

import account.AccountManager;
import app.di.PreferenceStore;
import app.media.StringUtil;
import com.dormeren.smartms.lib.core.api.account.AccountErrorMessageFormatter;
import com.dormeren.smartms.lib.logger.Logger;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import core.CoreConfig;
import core.SdkEnvironment;

import java.util.ArrayList;

/**
 * This class mainly handles the retrieval and initialization of HTTP port number.
 */

public final class FallbackPortManager {

    public final Object lock;
    @SuppressWarnings("rawtypes")
    public static ArrayList ports;

    /**
     * The lock is per instance, so calls serialize only when made through this shared instance.
     */
    public static final FallbackPortManager INSTANCE = new FallbackPortManager();

    public FallbackPortManager() {
        lock = new Object();
    }

    public static void initPorts() {
        ports = new ArrayList();
        Context context = SdkEnvironment.sdkState.context;
        String[] port = AccountManager.getHttpPorts(context);
        for (String s : port) {
            // An empty port array leaves the list empty.
            ports.add(":" + s);
        }
        Logger.i(Pair.create("FallbackPortManager", "init"), "NETWORK|HTTP",
                AccountErrorMessageFormatter.formatMessage(new StringBuilder("init alternative PORT list ["),
                        TextUtils.join(",", port), "]"));
    }

    /**
     * Returns the current HTTP port, or the default one when the fallback is disabled.
     *
     * @return the current HTTP port number.
     */
    public String getCurrentHttpPort() {
        CoreConfig config = SdkEnvironment.sdkState;
        boolean fallbackEnabled = AccountManager.isFallbackEnabled(config.context);
        // Both branches read defaultPort[0], so at least one configured port is required; an empty
        // array throws ArrayIndexOutOfBoundsException.
        String[] defaultPort = AccountManager.getHttpPorts(config.context);
        if (fallbackEnabled) {
            synchronized (lock) {
                Logger.i(Pair.create("FallbackPortManager", "getCurrentHttpPort"), "NETWORK|HTTP",
                        "retrieve the CurrentHttpPort");
                String currentHttpPort = PreferenceStore.getPreferences(config.context).getString("current_http_port", ":" + defaultPort[0]);
                // A blank stored value is replaced and written back; for example, "" becomes
                // ":8080" when the first configured port is 8080.
                if (StringUtil.isBlank(currentHttpPort)) {
                    Logger.i(Pair.create("FallbackPortManager", "getCurrentHttpPort"), "NETWORK|HTTP",
                            "reset CURRENT_HTTP_PORT with the default one");
                    PreferenceStore.getPreferences(config.context).putString("current_http_port", ":" + defaultPort[0]);
                    currentHttpPort = ":" + defaultPort[0];
                }
                return currentHttpPort;
            }
        } else {
            Logger.i(Pair.create("FallbackPortManager", "getCurrentHttpPort"), "NETWORK|HTTP", "return the DEFAULT_CURRENT_HTTP_PORT");
            // With fallback disabled, the stored current port is ignored.
            return ":" + defaultPort[0];
        }
    }
}
