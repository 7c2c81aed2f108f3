/*
 * Stops and drops every instant-replay audio holder in the shared AttachmentAudioPlayer map, as a
 * suspend lambda that never suspends. A first pass over the keys records the key of the last
 * instant-replay holder in iteration order. A second pass over the entries calls stopPlay on each
 * such holder, passing true only for that key, and removes the entry. Holders not for instant
 * replay stay in the map.
 */
package app.dispatch3;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.data.item.AttachmentAudioSessionHolder;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.attachment6.AttachmentAudioPlayer;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class StopInstantReplayAudioCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public StopInstantReplayAudioCoroutine(int arity, Continuation completion) {
        super(arity, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ConcurrentHashMap holders = AttachmentAudioPlayer.getInstance().holders;
        // the last instant replay holder found is the one stopped as last
        String lastId = (String)null;
        Iterator it = holders.keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            AttachmentAudioSessionHolder holder = (AttachmentAudioSessionHolder) holders.get(key);
            if (holder != null && holder.isForInstantReplay()) {
                lastId = key;
            }
        }

        it = holders.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry next = (Map.Entry)it.next();
            AttachmentAudioSessionHolder holder = (AttachmentAudioSessionHolder)next.getValue();
            if (holder != null && holder.isForInstantReplay()) {
                // With no instant-replay holder, lastId stays null and nothing is stopped.
                // Example: with replay holders a then b, a gets false and b gets true.
                boolean isLast = ((String)next.getKey()).equals(lastId);
                holder.stopPlay(isLast);
                // Removing through the entry-set iterator deletes the entry from the
                // ConcurrentHashMap itself.
                it.remove();
            }
        }

        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        StopInstantReplayAudioCoroutine instantReplayAudioCoroutine = new StopInstantReplayAudioCoroutine(2, continuation);
        return instantReplayAudioCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StopInstantReplayAudioCoroutine coroutine = (StopInstantReplayAudioCoroutine)create((CoroutineScope) obj, (Continuation)obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }
}
