/*
 * Receives each emitted list of favorite directory contacts, logs its size, and stores the list in
 * the view model's favoriteDirectoryContacts flow, replacing the previous value whole.
 */
package app.contacts5;

import android.util.Pair;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import logging.LogHelper;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.List;

public final class FavoriteDirectoryCollector implements FlowCollector {
  public final ContactSelectViewModel viewModel;
  
  public FavoriteDirectoryCollector(ContactSelectViewModel viewModel) {
    this.viewModel = viewModel;
  }
  
  @Override
  public final Object emit(Object value, Continuation continuation) {
    List list = (List)value;
    STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
    Pair pair = Pair.create("ContactViewModel", "getFavoriteDirectoryContacts");
    LogHelper.logValue(" results size: ", list.size(), loggerDelegate, pair, "CONTACT");
    MutableStateFlow favoritesFlow = this.viewModel.favoriteDirectoryContacts;
    Object previous;
    // Compare-and-set retry: if another writer changes the flow between the read and the swap, the
    // loop reads again, so the emitted list always ends up stored.
    do {
      previous = favoritesFlow.getValue();
      List previousList = (List)previous;
    } while (!favoritesFlow.compareAndSet(previous, list));
    return Unit.INSTANCE;
  }
}
