/*
 * Filters each emitted list of single contacts and delivers it to a callback on the main
 * dispatcher. emit logs the list size and keeps items whose type is 1 or 2, in their original
 * order. It then suspends in withContext until ContactListSuspendLambda has called the callback. A
 * null list skips filtering, and the callback receives null.
 */
package app.contacts5;

import logging.LogHelper;
import android.util.Pair;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlin.jvm.functions.Function1;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SingleMembersCollector implements FlowCollector {
  public final Function1 callback;
  
  public SingleMembersCollector(Function1 callback) {
    this.callback = callback;
  }
  
  @Override
  public final Object emit(Object value, Continuation continuation) {
    List list = (List)value;
    STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
    Pair pair = Pair.create("RecipientSelectViewModel", "getSingleMembers");
    // A null list logs its size as null instead of failing.
    Integer size;
    if (list != null) {
      size = new Integer(list.size());
    } else {
      size = null;
    } 
    LogHelper.logValue("listOfSingleContacts  size =  ", size, loggerDelegate, pair, "MESSAGE");
    ArrayList singleContacts;
    if (list != null) {
      singleContacts = new ArrayList();
      Iterator iterator = list.iterator();
      // Keep only contacts of type 1 or 2.
      while (iterator.hasNext()) {
        Object item = iterator.next();
        // Each item must be an STWSingleContact, or the cast throws ClassCastException.
        STWContact contact = (STWSingleContact)item;
        Integer type = contact.getType();
        // A null type fails both checks and drops the item; for types 1, 3, null, 2, only the
        // first and last items are kept.
        if (type == null || type.intValue() != 2) {
          Integer otherType = contact.getType();
          if (otherType == null || otherType.intValue() != 1)
            continue; 
        } 
        singleContacts.add(item);
      } 
    } else {
      singleContacts = null;
    } 
    CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
    // The callback runs on the main dispatcher. Dispatchers.getDefault() is read but not used.
    Object result = BuildersKt.withContext(Dispatchers.getMain(), new ContactListSuspendLambda(this.callback, singleContacts, null), continuation);
    // withContext returns COROUTINE_SUSPENDED when it suspends, and that marker is passed up
    // unchanged; any other result becomes Unit.
    if (result != CoroutineSingletons.COROUTINE_SUSPENDED)
      result = Unit.INSTANCE; 
    return result;
  }
}
