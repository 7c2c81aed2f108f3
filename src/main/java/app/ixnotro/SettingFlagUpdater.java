/*
 * Routes a received Boolean into one field of HomeViewModel.contactsState, the same state
 * GeolocationStatusCollector writes. classId picks the field, through cases 0 to 14 and a default
 * branch. Each branch casts the value, then loops on compareAndSet with a copy$default call that
 * takes eighteen Boolean arguments and a mask. Each mask is 262143 (bits 0 to 17, one per
 * argument) with exactly one bit cleared, and that bit sits at the argument holding the flag. The
 * other arguments are false and sit under set bits. No branch uses bit 11, which
 * GeolocationStatusCollector writes. emit never suspends and returns Unit.
 */
package app.ixnotro;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

// Each id writes the received flag into a different field of the settings state.
public final class SettingFlagUpdater implements FlowCollector {
    /**
     * Selects the branch in emit. Ids 0 to 14 each pick one field, and any other id falls to the
     * default, which writes argument 9.
     */
    public final int classId;
    public final HomeViewModel viewModel;

    public SettingFlagUpdater(HomeViewModel viewModel, int i) {
        this.classId = i;
        this.viewModel = viewModel;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        // Cases are not in field order: id 3 writes argument 2 and id 4 writes argument 1, for
        // example. Map an id to its field by its mask, not by its position in the switch.
        switch (this.classId) {
            case 0:
                // Unboxing throws if the emitted value is null or not a Boolean.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow = this.viewModel.contactsState;
                // This is the retry loop kotlinx MutableStateFlow.update uses. If another writer
                // changes contactsState between getValue and compareAndSet, the copy is rebuilt
                // from the newer value, so that writer's fields survive.
                while (true) {
                    Object value = mutableStateFlow.getValue();
                    // 262142 is 262143 minus 1, so bit 0 alone is clear. It matches argument 0,
                    // the first, which carries booleanValue.
                    if (mutableStateFlow.compareAndSet(value, SettingOptionsUiState.copy$default((SettingOptionsUiState) value, booleanValue, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, 262142))) {
                        return Unit.INSTANCE;
                    }
                }
            case 1:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow2 = this.viewModel.contactsState;
                while (true) {
                    Object value2 = mutableStateFlow2.getValue();
                    // 262111 is 262143 minus 32, so bit 5 alone is clear. It matches argument 5,
                    // the sixth, where booleanValue2 sits.
                    if (mutableStateFlow2.compareAndSet(value2, SettingOptionsUiState.copy$default((SettingOptionsUiState) value2, false, false, false, false, false, booleanValue2, false, false, false, false, false, false, false, false, false, false, false, false, 262111))) {
                        return Unit.INSTANCE;
                    }
                }
            case 2:
                boolean booleanValue3 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow3 = this.viewModel.contactsState;
                while (true) {
                    Object value3 = mutableStateFlow3.getValue();
                    // 262079 is 262143 minus 64, so only bit 6 is clear. It matches argument 6,
                    // the seventh, which holds booleanValue3.
                    if (mutableStateFlow3.compareAndSet(value3, SettingOptionsUiState.copy$default((SettingOptionsUiState) value3, false, false, false, false, false, false, booleanValue3, false, false, false, false, false, false, false, false, false, false, false, 262079))) {
                        return Unit.INSTANCE;
                    }
                }
            case 3:
                boolean booleanValue4 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow4 = this.viewModel.contactsState;
                while (true) {
                    Object value4 = mutableStateFlow4.getValue();
                    // 262139 is 262143 minus 4, so only bit 2 is clear. It matches argument 2, the
                    // third, which holds booleanValue4.
                    if (mutableStateFlow4.compareAndSet(value4, SettingOptionsUiState.copy$default((SettingOptionsUiState) value4, false, false, booleanValue4, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, 262139))) {
                        return Unit.INSTANCE;
                    }
                }
            case 4:
                boolean booleanValue5 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow5 = this.viewModel.contactsState;
                while (true) {
                    Object value5 = mutableStateFlow5.getValue();
                    // 262141 is 262143 minus 2, so only bit 1 is clear. It matches argument 1, the
                    // second, which holds booleanValue5.
                    if (mutableStateFlow5.compareAndSet(value5, SettingOptionsUiState.copy$default((SettingOptionsUiState) value5, false, booleanValue5, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, 262141))) {
                        return Unit.INSTANCE;
                    }
                }
            case 5:
                boolean booleanValue6 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow6 = this.viewModel.contactsState;
                while (true) {
                    Object value6 = mutableStateFlow6.getValue();
                    // 245759 is 262143 minus 16384 (2 to the 14th), so only bit 14 is clear. It
                    // matches argument 14, the fifteenth, which holds booleanValue6.
                    if (mutableStateFlow6.compareAndSet(value6, SettingOptionsUiState.copy$default((SettingOptionsUiState) value6, false, false, false, false, false, false, false, false, false, false, false, false, false, false, booleanValue6, false, false, false, 245759))) {
                        return Unit.INSTANCE;
                    }
                }
            case 6:
                boolean booleanValue7 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow7 = this.viewModel.contactsState;
                while (true) {
                    Object value7 = mutableStateFlow7.getValue();
                    // 261119 is 262143 minus 1024, so only bit 10 is clear. It matches argument
                    // 10, the eleventh, which holds booleanValue7.
                    if (mutableStateFlow7.compareAndSet(value7, SettingOptionsUiState.copy$default((SettingOptionsUiState) value7, false, false, false, false, false, false, false, false, false, false, booleanValue7, false, false, false, false, false, false, false, 261119))) {
                        return Unit.INSTANCE;
                    }
                }
            case 7:
                boolean booleanValue8 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow8 = this.viewModel.contactsState;
                while (true) {
                    Object value8 = mutableStateFlow8.getValue();
                    // 258047 is 262143 minus 4096, so only bit 12 is clear. It matches argument
                    // 12, the thirteenth, which holds booleanValue8.
                    if (mutableStateFlow8.compareAndSet(value8, SettingOptionsUiState.copy$default((SettingOptionsUiState) value8, false, false, false, false, false, false, false, false, false, false, false, false, booleanValue8, false, false, false, false, false, 258047))) {
                        return Unit.INSTANCE;
                    }
                }
            case 8:
                boolean booleanValue9 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow9 = this.viewModel.contactsState;
                while (true) {
                    Object value9 = mutableStateFlow9.getValue();
                    // 253951 is 262143 minus 8192, so only bit 13 is clear. It matches argument
                    // 13, the fourteenth, which holds booleanValue9.
                    if (mutableStateFlow9.compareAndSet(value9, SettingOptionsUiState.copy$default((SettingOptionsUiState) value9, false, false, false, false, false, false, false, false, false, false, false, false, false, booleanValue9, false, false, false, false, 253951))) {
                        return Unit.INSTANCE;
                    }
                }
            case 9:
                boolean booleanValue10 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow10 = this.viewModel.contactsState;
                while (true) {
                    Object value10 = mutableStateFlow10.getValue();
                    // 196607 is 262143 minus 65536, so only bit 16 is clear. It matches argument
                    // 16, the seventeenth, which holds booleanValue10.
                    if (mutableStateFlow10.compareAndSet(value10, SettingOptionsUiState.copy$default((SettingOptionsUiState) value10, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, booleanValue10, false, 196607))) {
                        return Unit.INSTANCE;
                    }
                }
            case 10:
                boolean booleanValue11 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow11 = this.viewModel.contactsState;
                while (true) {
                    Object value11 = mutableStateFlow11.getValue();
                    // 229375 is 262143 minus 32768, so only bit 15 is clear. It matches argument
                    // 15, the sixteenth, which holds booleanValue11.
                    if (mutableStateFlow11.compareAndSet(value11, SettingOptionsUiState.copy$default((SettingOptionsUiState) value11, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, booleanValue11, false, false, 229375))) {
                        return Unit.INSTANCE;
                    }
                }
            case 11:
                boolean booleanValue12 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow12 = this.viewModel.contactsState;
                while (true) {
                    Object value12 = mutableStateFlow12.getValue();
                    // 131071 is 262143 minus 131072, the top bit, so only bit 17 is clear. It
                    // matches the last argument, which holds booleanValue12.
                    if (mutableStateFlow12.compareAndSet(value12, SettingOptionsUiState.copy$default((SettingOptionsUiState) value12, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, booleanValue12, 131071))) {
                        return Unit.INSTANCE;
                    }
                }
            case 12:
                boolean booleanValue13 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow13 = this.viewModel.contactsState;
                while (true) {
                    Object value13 = mutableStateFlow13.getValue();
                    // 261887 is 262143 minus 256, so only bit 8 is clear. It matches argument 8,
                    // the ninth, which holds booleanValue13.
                    if (mutableStateFlow13.compareAndSet(value13, SettingOptionsUiState.copy$default((SettingOptionsUiState) value13, false, false, false, false, false, false, false, false, booleanValue13, false, false, false, false, false, false, false, false, false, 261887))) {
                        return Unit.INSTANCE;
                    }
                }
            case 13:
                boolean booleanValue14 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow14 = this.viewModel.contactsState;
                while (true) {
                    Object value14 = mutableStateFlow14.getValue();
                    // 262135 is 262143 minus 8, so only bit 3 is clear. It matches argument 3, the
                    // fourth, which holds booleanValue14.
                    if (mutableStateFlow14.compareAndSet(value14, SettingOptionsUiState.copy$default((SettingOptionsUiState) value14, false, false, false, booleanValue14, false, false, false, false, false, false, false, false, false, false, false, false, false, false, 262135))) {
                        return Unit.INSTANCE;
                    }
                }
            case 14:
                boolean booleanValue15 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow15 = this.viewModel.contactsState;
                while (true) {
                    Object value15 = mutableStateFlow15.getValue();
                    // 262127 is 262143 minus 16, so only bit 4 is clear. It matches argument 4,
                    // the fifth, which holds booleanValue15.
                    if (mutableStateFlow15.compareAndSet(value15, SettingOptionsUiState.copy$default((SettingOptionsUiState) value15, false, false, false, false, booleanValue15, false, false, false, false, false, false, false, false, false, false, false, false, false, 262127))) {
                        return Unit.INSTANCE;
                    }
                }
            default:
                boolean booleanValue16 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow16 = this.viewModel.contactsState;
                while (true) {
                    Object value16 = mutableStateFlow16.getValue();
                    // In the default branch, 261631 is 262143 minus 512, so only bit 9 is clear.
                    // It matches argument 9, the tenth, which holds booleanValue16.
                    if (mutableStateFlow16.compareAndSet(value16, SettingOptionsUiState.copy$default((SettingOptionsUiState) value16, false, false, false, false, false, false, false, false, false, booleanValue16, false, false, false, false, false, false, false, false, 261631))) {
                        return Unit.INSTANCE;
                    }
                }
        }
    }
}
