/*
 * Receives each emitted list of SmartMs contacts, logs its size, and stores it in the view model's
 * smartMsContacts value.
 */
package app.contacts5;

import logging.LogHelper;
import android.util.Pair;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import livedata.ObservableValue;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.List;

public final class SmartMsContactsCollector implements FlowCollector {
  public final ContactSelectViewModel viewModel;
  
  public SmartMsContactsCollector(ContactSelectViewModel viewModel) {
    this.viewModel = viewModel;
  }
  
  @Override
  public final Object emit(Object value, Continuation continuation) {
    Integer integer;
    List list = (List)value;
    STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
    Pair pair = Pair.create("ContactViewModel", "getSmartMsContactsBy");
    // A null list is logged with a null size.
    if (list != null) {
      integer = new Integer(list.size());
    } else {
      integer = null;
    } 
    LogHelper.logValue(" results: ", integer, loggerDelegate, pair, "CONTACT");
    ContactSelectViewModel contactSelectViewModel = this.viewModel;
    // A null list is stored as an empty list, so observers of smartMsContacts never receive null
    // from this collector.
    if (list != null) {
      ObservableValue smartMsContacts = contactSelectViewModel.smartMsContacts;
      List current = (List)smartMsContacts.current;
      smartMsContacts.setValue(list);
    } else {
      ObservableValue smartMsContacts = contactSelectViewModel.smartMsContacts;
      List current = (List)smartMsContacts.current;
      smartMsContacts.setValue(kotlin.collections.CollectionsKt.emptyList());
    } 
    return Unit.INSTANCE;
  }
}
