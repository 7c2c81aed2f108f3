/*
 * Carries the saved locals and resume point of SettingFavoritesViewModel.buildSettingList between
 * suspensions. When resumed, invokeSuspend stores the incoming result and calls buildSettingList
 * again, passing itself so the call can pick up its saved state.
 */
package app.ixnotro;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of {@link SettingFavoritesViewModel#buildSettingList}.
 */
@SuppressWarnings("all")
public final class SettingsContinuation extends ContinuationImpl {
    public Object tempValue;
    public ArrayList tempList;
    public Object result;
    public int label;
    public final SettingFavoritesViewModel owner;

    public SettingsContinuation(SettingFavoritesViewModel owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // flags the call as resumed from this continuation
        label |= Integer.MIN_VALUE;

        return SettingFavoritesViewModel.buildSettingList(owner, null, this);
    }
}
