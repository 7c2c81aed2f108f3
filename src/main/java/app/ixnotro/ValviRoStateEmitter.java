/*
 * Flow collector that copies each emitted Boolean into one field of SettingValviRoViewModel's
 * SettingsValviRoUIState. index picks the field: 0 the first, 1 the second, any other value the
 * third. Each branch loops over getValue and compareAndSet on owner.state until the swap succeeds,
 * so concurrent changes to other fields are kept, and then returns Unit without suspending.
 */
package app.ixnotro;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

@SuppressWarnings("all")
public final class ValviRoStateEmitter implements FlowCollector {

    public final SettingValviRoViewModel owner;
    /**
     * Fixed at construction; no branch writes the fourth state field, because every mask keeps bit
     * 3 from the old state.
     */
    public final int index;

    public ValviRoStateEmitter(SettingValviRoViewModel owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public Object emit(Object placeHolder, Continuation placeHolder2) {
        boolean isAlarmAllowed;
        MutableStateFlow stateFlow;
        SettingsValviRoUIState state;

     switch(index) {
         case 0:
             isAlarmAllowed = (Boolean) placeHolder;
             stateFlow = owner.state;
             while (true) {
                 state = (SettingsValviRoUIState) stateFlow.getValue();
                 // Mask 14 (binary 1110) keeps fields two to four from state, so only the first
                 // field takes isAlarmAllowed.
                 if (stateFlow.compareAndSet(state, SettingsValviRoUIState.copy$default(state, isAlarmAllowed, false, false, false,
                         14))) {
                     break;
                 }
             }
             return Unit.INSTANCE;
         case 1:
             isAlarmAllowed = (Boolean) placeHolder;
             stateFlow = owner.state;
             while (true) {
                 state = (SettingsValviRoUIState) stateFlow.getValue();
                 // Mask 13 (binary 1101) keeps fields one, three and four, so only the second
                 // field changes.
                 if (stateFlow.compareAndSet(state, SettingsValviRoUIState.copy$default(state, false, isAlarmAllowed, false, false,
                         13))) {
                     break;
                 }
             }
             return Unit.INSTANCE;
         default:
             isAlarmAllowed = (Boolean) placeHolder;
             stateFlow = owner.state;
             while (true) {
                 state = (SettingsValviRoUIState) stateFlow.getValue();
                 // Mask 11 (binary 1011) keeps fields one, two and four, so only the third field
                 // changes.
                 if (stateFlow.compareAndSet(state, SettingsValviRoUIState.copy$default(state, false, false, isAlarmAllowed, false,
                         11))) {
                     break;
                 }
             }
             return Unit.INSTANCE;
     }
    }


}
