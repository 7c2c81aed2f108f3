/*
 * Saves a message, then brings its referenced thread up to date and writes the thread back. The
 * thread's last-message id and date, its mgm id and date, its failed and draft flags and both
 * unread counts are set from the message or from injected functions. Those functions are called
 * with the thread id as a string. The save result is returned in every case, and a negative result
 * skips the thread work.
 */
package app.message.db;

import app.dispatch3.SwitchMapFunction;

import app.data.entity.MessageEntity;
import app.data.entity.ThreadEntity;

import app.messaging2.ActionDispatcher;

import android.content.Context;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

public final class SessionUpdater implements Function1<Continuation<? super Integer>, Object> {
  public final Function1 clearList;
  public final Function1 owner;
  public final MessageEntity onRetry;
  public final Function1 onFailure;
  public final Function1 creditCardEditor;
  public final AccountAvailabilityCallback sessionIds;
  public final Function1 onConnected;

  /**
   * The Context argument is not stored. The two SwitchMapFunctions become clearList and
   * onConnected, and the three ActionDispatchers become owner, creditCardEditor and onFailure, in
   * that order.
   */
  public SessionUpdater(AccountAvailabilityCallback accountAvailabilityCallback, Context context, MessageEntity messageEntity, SwitchMapFunction switchMapFunction, ActionDispatcher actionDispatcher, ActionDispatcher actionDispatcher2, ActionDispatcher actionDispatcher3, SwitchMapFunction switchMapFunction2) {
    sessionIds = accountAvailabilityCallback;
    this.onRetry = messageEntity;
    clearList = switchMapFunction;
    owner = actionDispatcher;
    creditCardEditor = actionDispatcher2;
    onFailure = actionDispatcher3;
    onConnected = switchMapFunction2;
  }

  @Override
  public final Object invoke(Continuation continuation) {
    AccountAvailabilityCallback accountAvailabilityCallback = this.sessionIds;
    MessageEntity messageEntity = this.onRetry;
    final int result = accountAvailabilityCallback.saveMessage(messageEntity);
    // A negative save result is returned at once, and the thread is left untouched.
    if (result < 0) {
      return Integer.valueOf(result);
    }
    final Integer countObj = messageEntity.getRetryCount();
    final Integer refThreadIdObj = messageEntity.getRefThreadId();
    ThreadEntity thread;
    // With no refThreadId, or no thread found for it, every thread step is skipped and the save
    // result is still returned.
    if (refThreadIdObj != null && (thread = accountAvailabilityCallback.findThread(refThreadIdObj)) != null) {
      final long messageType = messageEntity.getMessageType();
      // For a read message of type 15 whose voip box type is 9, 10, 11, 12, 17 or 18, clearList
      // receives the retry count as a string. A null count passes the text "null".
      if (messageType == 15L && messageEntity.getRead() == 1L) {
        final Long voipBoxTypeObj = messageEntity.getVoipBoxType();
        if (
          (voipBoxTypeObj != null && voipBoxTypeObj.longValue() == 11) ||
          (voipBoxTypeObj != null && voipBoxTypeObj.longValue() == 9) ||
          (voipBoxTypeObj != null && voipBoxTypeObj.longValue() == 10) ||
          (voipBoxTypeObj != null && voipBoxTypeObj.longValue() == 12) ||
          (voipBoxTypeObj != null && voipBoxTypeObj.longValue() == 17) ||
          (voipBoxTypeObj != null && voipBoxTypeObj.longValue() == 18)
        ) {
          clearList.invoke(String.valueOf(messageEntity.getRetryCount()));
        }
      }
      if (countObj != null) {
        // The retry count, not a message id, is written as the thread's last message id.
        thread.setLastMessageId(countObj.intValue());
      }
      final String serverDate = messageEntity.getServerDate();
      if (serverDate != null) {
        thread.setDate(serverDate);
      }
      // Only types 2, 15, 20, 21, 22, 23 and 30 also set the mgm id and date. For example, type 15
      // updates them and type 1 does not.
      if (
               messageType == 2 ||
               messageType == 15 || (messageType == 20L || (messageType == 21L || (messageType == 22L || (messageType == 23L || messageType == 30L))))) {
        if (countObj != null) {
          int countAsInt = countObj.intValue();
          Long mgmMessageId = Long.valueOf(countAsInt);
          thread.setLastMgmMessageId(mgmMessageId);
        }
        if (serverDate != null) {
          thread.setMgmDate(serverDate);
        }
      }
      long boxType = messageEntity.getBoxType();
      // Box type 5 sets the failed flag. Nothing in this method clears it.
      if (boxType == 5) {
        thread.setFailedType(1L);
      }
      // Box type 3 marks a draft. Otherwise an existing draft flag is recomputed through owner,
      // which must return a Boolean. A null thread id passes null.
      if (boxType == 3) {
        thread.setHasDraft(1L);
      } else if (thread.getHasDraft() == 1L) {
        Integer priority = thread.getId();
        String valueForInvocation8 = priority != null ? priority.toString() : null;
        thread.setHasDraft(((Boolean) owner.invoke(valueForInvocation8)).booleanValue() ? 1L : 0L);
      }
      Integer priority = thread.getId();
      String valueCall33 = priority != null ? priority.toString() : null;
      // Both unread counts are recomputed on every save through creditCardEditor and onFailure,
      // whose results must be Numbers.
      thread.setUnreadCount(((Number) creditCardEditor.invoke(valueCall33)).intValue());
      Integer priorityCall34 = thread.getId();
      String valueCall34 = priorityCall34 != null ? priorityCall34.toString() : null;
      thread.setUnreadMgmCount(((Number) onFailure.invoke(valueCall34)).intValue());
      int rowsUpdatedOrInserted = accountAvailabilityCallback.updateThread(thread);
      // onConnected runs only when updateThread reports at least one row. A null id becomes the
      // text "null".
      if (rowsUpdatedOrInserted > 0) {
        String idString = String.valueOf(thread.getId());
        onConnected.invoke(idString);
      }
    }

    Integer valueResult = Integer.valueOf(result);
    return valueResult;
  }
}
