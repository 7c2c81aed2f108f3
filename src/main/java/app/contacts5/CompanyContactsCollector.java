/*
 * Receives each emitted company-contacts list, logs its size, and pushes the outcome into three
 * pieces of ContactSelectViewModel state in a fixed order. isLoading is cleared first, then
 * companyContacts takes the list, then noCompanyContacts is set from whether the list is empty.
 */
package app.contacts5;

import android.util.Pair;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import livedata.ObservableValue;
import logging.LogHelper;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.List;

public final class CompanyContactsCollector implements FlowCollector {
  public final ContactSelectViewModel viewModel;
  
  public CompanyContactsCollector(ContactSelectViewModel viewModel) {
    this.viewModel = viewModel;
  }
  
  /**
   * The emitted value must be a non-null List, because its size is read before any state changes.
   */
  @Override
  public final Object emit(Object value, Continuation continuation) {
    List list = (List)value;
    STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
    Pair pair = Pair.create("ContactViewModel", "getCompanyContactsBy");
    LogHelper.logValue(" results: ", list.size(), loggerDelegate, pair, "CONTACT");
    ContactSelectViewModel contactSelectViewModel = this.viewModel;
    MutableStateFlow loadingFlow = contactSelectViewModel.isLoading;
    Object previous;
    // Retry until the flow value is swapped atomically.
    do {
      previous = loadingFlow.getValue();
      ((Boolean)previous).booleanValue();
    } while (!loadingFlow.compareAndSet(previous, Boolean.FALSE));
    ObservableValue companyContacts = contactSelectViewModel.companyContacts;
    List current = (List)companyContacts.current;
    companyContacts.setValue(list);
    MutableStateFlow emptyFlow = contactSelectViewModel.noCompanyContacts;
    // The same retry loop is used here; an empty list, for example, leaves noCompanyContacts as
    // TRUE.
    do {
      previous = emptyFlow.getValue();
      ((Boolean)previous).booleanValue();
    } while (!emptyFlow.compareAndSet(previous, Boolean.valueOf(list.isEmpty())));
    return Unit.INSTANCE;
  }
}
