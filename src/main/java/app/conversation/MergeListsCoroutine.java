/*
 * Merges two nullable lists as a three-argument suspend lambda whose behaviour depends on classId.
 * invoke casts its first two arguments to lists and its third to the continuation, stores them in
 * a fresh instance and runs invokeSuspend at once, which returns the merged list without
 * suspending. Id 0 drops null elements and returns null when both inputs are null. Any other id
 * treats a null first list as empty and keeps null elements.
 */
package app.conversation;

import kotlin.ResultKt;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

public final class MergeListsCoroutine<T> extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public final int classId;
    public List<? extends T> first;
    public List<? extends T> second;

    /**
     * arity is the parameter count handed to SuspendLambda, and invoke always passes 3.
     */
    public MergeListsCoroutine(int arity, int i, Continuation continuation) {
        super(arity, continuation);
        this.classId = i;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.classId) {
            case 0:
                MergeListsCoroutine coroutine = new MergeListsCoroutine(3, 0, (Continuation) obj3);
                coroutine.first = (List) obj;
                coroutine.second = (List) obj2;
                return coroutine.invokeSuspend(Unit.INSTANCE);
            default:
                // Any nonzero classId builds an instance with id 1, which takes the same default
                // branch in invokeSuspend.
                MergeListsCoroutine coroutine2 = new MergeListsCoroutine(3, 1, (Continuation) obj3);
                coroutine2.first = (List) obj;
                coroutine2.second = (List) obj2;
                return coroutine2.invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        switch (this.classId) {
            case 0:
                Object coroutine_suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                List<? extends T> list = this.first;
                List<? extends T> list2 = this.second;
                // Example: [a, null] and [b] give [a, b]; null and [null, c] give [c]; null and
                // null give null.
                return (list == null || list2 == null) ? list != null ? CollectionsKt.filterNotNull(list) : list2 != null ? CollectionsKt.filterNotNull(list2) : null : CollectionsKt.filterNotNull(CollectionsKt.plus((Collection) list, (Iterable) list2));
            default:
                Object coroutine_suspended2 = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                List<? extends T> list3 = this.first;
                List<? extends T> list4 = this.second;
                if (list3 == null) {
                    list3 = (List) kotlin.collections.CollectionsKt.emptyList();
                }
                return CollectionsKt.toList(CollectionsKt.plus((Collection) list3, (Iterable) list4));
        }
    }
}
