/*
 * View model that starts lifecycle-bound collection of a conversation and of its single members,
 * and keeps the running jobs. Each getter launches a job in viewModelScope and stores it:
 * getConversation in anchor and getSingleMembers in cursor. Calling a getter again replaces the
 * stored reference without cancelling the earlier job.
 */
package app.contacts5;

import kotlinx.coroutines.Job;
import android.content.Context;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelKt;
import com.dormeren.smartms.contact.viewModel.ConversationLifecycleLauncher;
import com.dormeren.smartms.contact.viewModel.SingleMembersLifecycleLauncher;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.List;

public final class SelectionState extends ContactActionsViewModel {
  /**
   * Job of the latest getConversation call, null until the first call.
   */
  public Job anchor;
  
  /**
   * Job of the latest getSingleMembers call, null until the first call.
   */
  public Job cursor;
  
  /**
   * Starts as an empty list; nothing in this class changes it.
   */
  public List selected = (List)kotlin.collections.CollectionsKt.emptyList();

  /**
   * Collects the conversation's single members while the lifecycle is STARTED; a missing id loads
   * conversation 0.
   */
  public final void getSingleMembers(Lifecycle lifecycle, Context context, Integer conversationId, Function1 callback) {
    int id = conversationId == null ? 0 : conversationId;
    // EmptyCoroutineContext adds nothing, so the job runs with viewModelScope's own context and is
    // cancelled along with that scope.
    this.cursor = BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
        (scope, continuation) -> new SingleMembersLifecycleLauncher(lifecycle, context, id, callback).invoke(continuation));
  }

  /**
   * Collects the conversation while the lifecycle is STARTED; a missing id loads conversation 0.
   */
  public final void getConversation(Lifecycle lifecycle, Context context, Integer conversationId, Function1 callback) {
    int id = conversationId == null ? 0 : conversationId;
    this.anchor = BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
        (scope, continuation) -> new ConversationLifecycleLauncher(lifecycle, context, id, callback).invoke(continuation));
  }
}
