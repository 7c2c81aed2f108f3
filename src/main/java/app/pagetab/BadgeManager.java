/*
 * Reads the stored active page tab setting and turns it into an ActiveCallInfo, kept as
 * defaultPage. getInstance creates the single shared instance on first use and, at that moment,
 * logs the setting and its position among the loaded tabs. initPageInfo maps a known setting name
 * to a page type number and leaves defaultPage untouched for any other name.
 */
package app.pagetab;

import android.content.SharedPreferences;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.config7.AppConfig;
import preferences.PreferenceHelper;
import logging.LogHelper;
import app.navbar.NavBarRepository;

/**
 * Records the page tab that is active in the settings.
 */
public final class BadgeManager {

    /**
     * Set only once, by getInstance, while holding the class lock.
     */
    public static BadgeManager instance;

    /**
     * Stays null until initPageInfo sees a recognized tab setting.
     */
    public ActiveCallInfo defaultPage;

    /** The page shown now; the page change listener reads it before replacing it. */
    public ActiveCallInfo current;


    /**
     * Reads the stored tab name, falling back to AppConfig.defaultThreadType when none is stored,
     * then returns that name's position in the tab list from NavBarRepository and logs both
     * values.
     */
    public static int calculateCurrentFragmentIndex() {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        Pair<String, String> logInfo = Pair.create("PageRecorder", "calculateCurrentFragmentIndex");
        logger.d(logInfo, "SETTINGS|SETTINGS_USER", "calculateCurrentFragmentIndex ");
        // Recherche l'index de la page courrante
        final PreferenceHelper prefs = PreferenceHelper.getPreferences(MainApplication.getContext());
        String defaultPageIndex = prefs.getString("setting_options_active_page_tab", AppConfig.defaultThreadType);
        LogHelper.logValue("defaultPageIndex : ", defaultPageIndex, logger, logInfo, "SETTINGS|SETTINGS_USER");
        int indexPageTab = NavBarRepository.loadTabs(MainApplication.getContext()).indexOf(defaultPageIndex);
        LogHelper.logValue("indexPageTab : ", indexPageTab, logger, logInfo, "SETTINGS|SETTINGS_USER");
        return indexPageTab;
    }

    public static BadgeManager getInstance() {
        synchronized (BadgeManager.class) {
            if (instance == null) {
                BadgeManager newInstance = new BadgeManager();
                // Runs only when the first instance is created; the returned index is not stored.
                calculateCurrentFragmentIndex();
                instance = newInstance;
            }
        }
        return instance;
    }

    public final void initPageInfo() {
        final PreferenceHelper prefs = PreferenceHelper.getPreferences(MainApplication.getContext());
        String defaultPageTab = prefs.getString("setting_options_active_page_tab", AppConfig.defaultThreadType);
        STWLoggerHelper.LOGGER.d(Pair.create("PageRecorder", "initPageInfo"), "SETTINGS|SETTINGS_USER", "defaultPageTab : " + defaultPageTab);
        // Ensures the shared instance exists; this method then writes to its own defaultPage
        // field.
        BadgeManager.getInstance();
        ActiveCallInfo activeCallInfo;
        // Any setting that begins with "MY_RULES_PACKAGE:" is treated as MY_RULES_PACKAGE, so
        // "MY_RULES_PACKAGE:abc" gives type 22.
        switch (defaultPageTab.startsWith("MY_RULES_PACKAGE:") ? "MY_RULES_PACKAGE" : defaultPageTab) {
            case "THREAD":
                // Only THREAD also sets a key, so this info compares as unequal to one that has
                // the same type but no key.
                activeCallInfo = new ActiveCallInfo(3);
                activeCallInfo.key = "internal_threads";
                break;
            case "CHANNEL":
                activeCallInfo = new ActiveCallInfo(16);
                break;
            case "MY_BUSINESS":
                activeCallInfo = new ActiveCallInfo(18);
                break;
            case "CONTACT":
                activeCallInfo = new ActiveCallInfo(4);
                break;
            case "MY_RULES":
                activeCallInfo = new ActiveCallInfo(23);
                break;
            case "DIALER":
                activeCallInfo = new ActiveCallInfo(24);
                break;
            case "MY_RULES_PACKAGE":
                activeCallInfo = new ActiveCallInfo(22);
                break;
            default:
                activeCallInfo = null;
        }
        // An unrecognized setting leaves the previous defaultPage in place.
        if (activeCallInfo != null) defaultPage = activeCallInfo;
    }
}
