/*
 * Collects lists of favorite directory contacts: each emitted list is logged with its size and
 * then written as the new value of the view model's setting state flow, replacing whatever it
 * held. emit always returns Unit directly after the write.
 */
package app.contacts8;

import android.util.Pair;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.List;

import logging.LogHelper;

public final class FavoriteContactsCollector implements FlowCollector 
{
    public final PhoneContactsViewModel viewModel;
    public FavoriteContactsCollector(PhoneContactsViewModel viewModel )
    {
        this.viewModel = viewModel;
    }
    @Override
    public final Object emit(Object value, Continuation continuation)
    {
        // The emitted value must be a List; anything else fails this cast with a
        // ClassCastException.
        List contacts = (List) value;
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        Pair pair = Pair.create("PhoneContactsViewModel", "getFavoriteDirectoryContacts");
        LogHelper.logValue(" results size: ", contacts.size(), delegate, pair, "Contacts");
        MutableStateFlow selectedItems = viewModel.getSettingState();
        Object current;
        // replace the current value atomically with the new list
        do
        {
            current = selectedItems.getValue();
        } while (!selectedItems.compareAndSet(current, contacts));
        return Unit.INSTANCE;
    }
}
