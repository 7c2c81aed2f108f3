package app.config3;

import com.dormeren.smartms.lib.core.api.environment.sms.SMSConfig;

/**
 * Lazily created process-wide holder for the SMS configuration (MainApplication sets it once). The check-then-create is
 * unsynchronized, so concurrent first calls can each build an instance.
 */
public final class ProviderHolder {
    public SMSConfig provider;
    public static ProviderHolder instance;

    public static ProviderHolder getInstance() {
        if (instance == null) {
            instance = new ProviderHolder();
        }
        return instance;
    }
}
