package app.config3;

import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider;

/**
 * Lazily created process-wide holder for one provider reference. The check-then-create is
 * unsynchronized, so concurrent first calls can each build an instance.
 */
public final class ProviderHolder {
    public VoipSessionProvider provider;
    public static ProviderHolder instance;

    public static ProviderHolder getInstance() {
        if (instance == null) {
            instance = new ProviderHolder();
        }
        return instance;
    }
}
