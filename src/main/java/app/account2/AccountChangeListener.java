package app.account2;

import events.EventProducer;
import events.FilterHost;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountChanged;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Logs each account callback at debug level, then sends the matching AccountChangeEvent to the
 * target.
 */
public final class AccountChangeListener implements STWAccountChanged {
    /**
     * Must also be a FilterHost, or every callback throws ClassCastException when sending.
     */
    public final EventProducer target;

    public AccountChangeListener(EventProducer eventProducer) {
        this.target = eventProducer;
    }

    @Override
    public final void onProfileInformationChanged() {
        // The log tag names AccountUpdatesObserver and accountChangedListener rather than this
        // class.
        Pair source = Pair.create("AccountUpdatesObserver", "accountChangedListener");
        STWLoggerHelper.LOGGER.d(source, "Account", "onProfileInformationChanged");
        AccountChangeEvent accountChangeEvent = AccountChangeEvent.ProfileInformationChanged;
        ((FilterHost) this.target).send(accountChangeEvent);
    }

    @Override
    public final void onProfilePictureChanged() {
        Pair source = Pair.create("AccountUpdatesObserver", "accountChangedListener");
        STWLoggerHelper.LOGGER.d(source, "Account", "onProfilePictureChanged");
        AccountChangeEvent accountChangeEvent = AccountChangeEvent.ProfilePictureChanged;
        ((FilterHost) this.target).send(accountChangeEvent);
    }

    @Override
    public final void onProfileSettingsUpdated() {
        Pair source = Pair.create("AccountUpdatesObserver", "accountChangedListener");
        STWLoggerHelper.LOGGER.d(source, "Account", "onProfileSettingsUpdated");
        AccountChangeEvent accountChangeEvent = AccountChangeEvent.ProfileSettingsUpdated;
        ((FilterHost) this.target).send(accountChangeEvent);
    }
}
