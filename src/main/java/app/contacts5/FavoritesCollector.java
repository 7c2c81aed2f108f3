/*
 * A FlowCollector for lists of favorite directory contacts. Its emit never suspends and returns
 * Unit once both the log call and the state write are done.
 */
package app.contacts5;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import logging.LogHelper;

// Logs the size of the favorite directory contacts and stores them in the view model state
public final class FavoritesCollector implements FlowCollector {
    public final ContactListViewModel3 viewModel;

    public FavoritesCollector(ContactListViewModel3 contactListViewModel) {
        this.viewModel = contactListViewModel;
    }

    @Override
    public final Object emit(Object favorites, Continuation continuation) {
        List favoritesList = (List) favorites;
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        Pair pair = Pair.create("ContactListViewModel", "getFavoriteDirectoryContacts");
        // Reading the size dereferences the list, so a null emission throws NullPointerException
        // before the state changes.
        LogHelper.logValue(" results size: ", favoritesList.size(), delegate, pair, "CONTACT");
        MutableStateFlow callStatus = this.viewModel.get_favoriteContacts();
        Object oldValue;
        // Retries until compareAndSet succeeds with no other write landing between the read and
        // the swap. The new value does not depend on the old one, so the last emitted list wins.
        do {
            oldValue = callStatus.getValue();
        } while (!callStatus.compareAndSet(oldValue, favoritesList));
        return Unit.INSTANCE;
    }
}
