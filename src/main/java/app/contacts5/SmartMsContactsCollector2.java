/*
 * A collector for SmartMS contact lists on a ContactListViewModel3. Its emit never suspends and
 * returns Unit.
 */
package app.contacts5;

import logging.LogHelper;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.List;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import app.contact3.ObservableStateFlow;
import kotlin.coroutines.Continuation;

// SmartMS contacts collector – logs the result count and updates directory contacts
public final class SmartMsContactsCollector2 implements FlowCollector {
    public final ContactListViewModel3 viewModel;

    public SmartMsContactsCollector2(ContactListViewModel3 contactListViewModel) {
        this.viewModel = contactListViewModel;
    }

    @Override
    public final Object emit(Object contacts, Continuation continuation) {
        List smartMsContacts = (List) contacts;
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        Pair pair = Pair.create("ContactListViewModel", "getSmartMsContactsBy");
        // A null emission logs a null count and leaves the directory contacts unchanged. Example:
        // a list of 5 logs 5 and becomes the new directory contacts value.
        Integer count = smartMsContacts != null ? new Integer(smartMsContacts.size()) : null;
        LogHelper.logValue(" results: ", count, logger, pair, "CONTACT");
        if (smartMsContacts != null) {
            ObservableStateFlow directoryContacts = this.viewModel.getDirectoryContacts();
            List oldValue = (List) directoryContacts.getValue();
            // Replaces the whole list instead of merging it with what directoryContacts held
            // before.
            directoryContacts.setValue(smartMsContacts);
        }
        return Unit.INSTANCE;
    }
}
