/*
 * Turns account-settings callbacks into events on a coroutine channel. Each of the three callbacks
 * writes a debug line tagged with the observer name and listener name. It then pushes the matching
 * AccountChangeEvent constant into the producer scope supplied at construction. The listener keeps
 * no other state, so every event goes to that one producer.
 */
package app.account2;

import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.channels.ChannelsKt;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountChanged;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class AccountChangeListener implements STWAccountChanged {
    /**
     * Scope of the flow being fed. If its channel is already closed, trySendBlocking does not
     * throw; it returns a failed result, and these callbacks ignore that result.
     */
    public final ProducerScope target;

    public AccountChangeListener(ProducerScope eventProducer) {
        this.target = eventProducer;
    }

    @Override
    public final void onProfileInformationChanged() {
        Pair source = Pair.create("AccountUpdatesObserver", "accountChangedListener");
        STWLoggerHelper.LOGGER.d(source, "Account", "onProfileInformationChanged");
        AccountChangeEvent accountChangeEvent = AccountChangeEvent.ProfileInformationChanged;
        // trySendBlocking blocks the calling thread while the channel buffer is full. A slow
        // collector therefore stalls whichever thread delivered the callback. The same holds for
        // the other two callbacks.
        ChannelsKt.trySendBlocking(this.target, accountChangeEvent);
    }

    @Override
    public final void onProfilePictureChanged() {
        Pair source = Pair.create("AccountUpdatesObserver", "accountChangedListener");
        STWLoggerHelper.LOGGER.d(source, "Account", "onProfilePictureChanged");
        AccountChangeEvent accountChangeEvent = AccountChangeEvent.ProfilePictureChanged;
        ChannelsKt.trySendBlocking(this.target, accountChangeEvent);
    }

    @Override
    public final void onProfileSettingsUpdated() {
        Pair source = Pair.create("AccountUpdatesObserver", "accountChangedListener");
        STWLoggerHelper.LOGGER.d(source, "Account", "onProfileSettingsUpdated");
        AccountChangeEvent accountChangeEvent = AccountChangeEvent.ProfileSettingsUpdated;
        ChannelsKt.trySendBlocking(this.target, accountChangeEvent);
    }
}
