package app.accessories;

import app.flow.dispatch.AutoResponseStateFlow;
import app.flow.dispatch.FlowKt;
import app.flow.dispatch.MutableStateFlow;

import androidx.lifecycle.ViewModel;

import contact.status.InitialState;

import java.util.ArrayList;

/**
 * items is a plain ArrayList with no synchronization, so it is written from the loader and read
 * elsewhere without any locking.
 */
public final class ContactGroupsViewModel extends ViewModel {
    /**
     * Starts in InitialState until a loader publishes its result.
     */
    public final MutableStateFlow mutableState = FlowKt.createMutableStateFlow(InitialState.INSTANCE);

    public final AutoResponseStateFlow state = new AutoResponseStateFlow(mutableState);

    public final ArrayList items = new ArrayList();
}
