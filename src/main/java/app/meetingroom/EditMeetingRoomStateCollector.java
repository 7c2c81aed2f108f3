/*
 * Pushes state emitted by an edit-meeting-room flow into the fragment's views. A collector built
 * with kind 0 handles UI state: it shows or dismisses a progress dialog kept in the fragment's
 * callback field, toggles the clear button and the options container, updates the
 * remaining-character counter and enables or disables the save button. Any other kind handles the
 * loaded room: it fills the name field and checks the radio button that matches the room's type.
 * Each view write goes through the fragment's binding and is skipped when the binding or the view
 * is null, so emissions while the binding is null change no views.
 */
package app.meetingroom;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import kotlin.coroutines.Continuation;
import app.dialog.ProgressDialogs;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import app.meetingroom2.EditMeetingRoomDataState;
import app.meetingroom2.EditMeetingRoomUIState;
import com.dormeren.smartms.databinding.FragmentEditMeetingRoomBinding;

import com.dormeren.smartms.call.features.meetingRoom.fragments.EditMeetingRoomFragment;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Each instance serves one flow; the kind set at construction fixes which state type emit expects
 * for the collector's whole life.
 */
public final class EditMeetingRoomStateCollector implements FlowCollector {

    public final int kind;
    public final EditMeetingRoomFragment fragment;
    /**
     * kind is not checked here; any value other than 0 selects the room-data branch.
     */
    public EditMeetingRoomStateCollector(EditMeetingRoomFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * Handles each value synchronously and returns Unit without suspending, so the continuation is
     * never used.
     */
    @Override
    public final Object emit(Object value, Continuation continuation) {
        // kind 0 collects the UI state, any other kind the loaded meeting room
        switch (this.kind) {
            // Reached for every kind except 0; value must be an EditMeetingRoomDataState, or the
            // cast throws ClassCastException.
            default:
                {
                    EditMeetingRoomDataState dataState = (EditMeetingRoomDataState) value;
                    STWMeetingRoom room = dataState.getMeetingRoom();
                    // A null room leaves every view unchanged for this emission.
                    if (room != null) {
                        EditMeetingRoomFragment fragment = this.fragment;
                        STWMeetingRoom room2 = room;
                        FragmentEditMeetingRoomBinding messageSipRequestBuilder = fragment.binding;
                        if (messageSipRequestBuilder != null) {
                            AppCompatEditText appCompatEditText = messageSipRequestBuilder.edtMeetingName;
                            if (appCompatEditText != null) {
                                appCompatEditText.setText(room2.getLabel());
                            }
                        }
                        // Maps the room type to a radio button: public checks editRadioPersonal,
                        // organization-and-guests checks editRadioConfirmed, and organization
                        // checks editRadioDefault. Any other type leaves all radio buttons as they
                        // were.
                        String type = room2.getType();
                        // This is a Java string switch: the hash picks a candidate case and equals
                        // confirms it, so another string with the same hash checks no button.
                        switch (type.hashCode()) {
                            case -977423767:
                                if (type.equals("public")) {
                                    FragmentEditMeetingRoomBinding messageSipRequestBuilder2 = fragment.binding;
                                    if (messageSipRequestBuilder2 != null) {
                                        RadioButton radioButton = messageSipRequestBuilder2.editRadioPersonal;
                                        if (radioButton != null) {
                                            radioButton.setChecked(true);
                                        }
                                    }
                                }
                                break;
                            case -302424277:
                                if (type.equals("organization-and-guests")) {
                                    FragmentEditMeetingRoomBinding messageSipRequestBuilder3 = fragment.binding;
                                    if (messageSipRequestBuilder3 != null) {
                                        RadioButton radioButton2 = messageSipRequestBuilder3.editRadioConfirmed;
                                        if (radioButton2 != null) {
                                            radioButton2.setChecked(true);
                                        }
                                    }
                                }
                                break;
                            case 1178922291:
                                if (type.equals("organization")) {
                                    FragmentEditMeetingRoomBinding messageSipRequestBuilder4 = fragment.binding;
                                    if (messageSipRequestBuilder4 != null) {
                                        RadioButton radioButton3 = messageSipRequestBuilder4.editRadioDefault;
                                        if (radioButton3 != null) {
                                            radioButton3.setChecked(true);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 0:
                {
                    // Reached only for kind 0; value must be an EditMeetingRoomUIState, or the
                    // cast throws.
                    EditMeetingRoomUIState uiState = (EditMeetingRoomUIState) value;
                    boolean loading = uiState.isLoading();
                    EditMeetingRoomFragment fragment = this.fragment;
                    FragmentTransaction fragmentTransaction = null;
                    // While loading, a progress dialog is shown and its handle is stored in
                    // fragment.callback, so that a later non-loading emission can dismiss it.
                    if (loading) {
                        STWLoggerHelper.LOGGER.d(Pair.create("EditMeetingRoomFragment", "displayProgressDialog"),
                                "VOIP",
                                "show progress dialog");
                        fragment.callback = ProgressDialogs.show(fragment.getActivity(), "EditMeetingRoomProgressTag");
                    } else {
                        // With no activity attached, nothing is dismissed, callback keeps its old
                        // value and no dismiss line is logged.
                        if (fragment.getActivity() != null) {
                            Activity activity = fragment.getActivity();
                            // The transaction runs only when a dialog exists and the activity is
                            // neither destroyed nor finishing. The state-loss variants let it run
                            // even after the activity has saved its state.
                            if (fragment.callback != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                                fragmentTransaction = activity.getFragmentManager().beginTransaction();
                                fragment.callback.dismissAllowingStateLoss();
                                fragmentTransaction.remove(fragment.callback);
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                            // Cleared whenever an activity is attached, even if no dialog was
                            // dismissed.
                            fragment.callback = null;
                            STWLoggerHelper.LOGGER.d(Pair.create("EditMeetingRoomFragment", "dismissProgressDialog"),
                                    "VOIP",
                                    "dismiss progress dialog");
                        }
                    }
                    // Visibility 0 is View.VISIBLE and 8 is View.GONE, so a hidden clear button
                    // takes no layout space.
                    if (uiState.getBtnClearIsShown()) {
                        FragmentEditMeetingRoomBinding messageSipRequestBuilder = fragment.binding;
                        if (messageSipRequestBuilder != null) {
                            AppCompatImageView appCompatImageView = messageSipRequestBuilder.imgViewClearText;
                            if (appCompatImageView != null) {
                                appCompatImageView.setVisibility(0);
                            }
                        }
                    } else {
                        FragmentEditMeetingRoomBinding messageSipRequestBuilder2 = fragment.binding;
                        if (messageSipRequestBuilder2 != null) {
                            AppCompatImageView appCompatImageView2 = messageSipRequestBuilder2.imgViewClearText;
                            if (appCompatImageView2 != null) {
                                appCompatImageView2.setVisibility(8);
                            }
                        }
                    }
                    FragmentEditMeetingRoomBinding messageSipRequestBuilder3 = fragment.binding;
                    // Example for the counter below: a 12-character title shows 38, and a
                    // 55-character title shows -5.
                    String title = uiState.getTitleContent();
                    if (messageSipRequestBuilder3 != null) {
                        CustomFontTextView customFontTextView = messageSipRequestBuilder3.txtMeetingRoom;
                        if (customFontTextView != null) {
                            // characters left before the 50-character title limit
                            customFontTextView.setText(String.valueOf(50 - title.length()));
                        }
                    }
                    FragmentEditMeetingRoomBinding messageSipRequestBuilder4 = fragment.binding;
                    if (messageSipRequestBuilder4 != null) {
                        CustomFontButton customFontButton = messageSipRequestBuilder4.editSave;
                        if (customFontButton != null) {
                            // The save button follows the state's flag on every emission, whether
                            // that flag is true or false.
                            customFontButton.setEnabled(uiState.getSaveBtnEnabled());
                        }
                    }
                    FragmentEditMeetingRoomBinding messageSipRequestBuilder5 = fragment.binding;
                    if (messageSipRequestBuilder5 != null) {
                        CustomFontTextView customFontTextView2 = messageSipRequestBuilder5.txtMeetingRoom;
                        if (customFontTextView2 != null) {
                            // Writes the same count, built from the title read above, to
                            // txtMeetingRoom once more.
                            customFontTextView2.setText(String.valueOf(50 - title.length()));
                        }
                    }
                    // editContainer is visible only when inviting external users is allowed, and
                    // GONE otherwise.
                    if (uiState.isInviteExternalUserAllowed()) {
                        FragmentEditMeetingRoomBinding messageSipRequestBuilder6 = fragment.binding;
                        if (messageSipRequestBuilder6 != null) {
                            LinearLayout linearLayout = messageSipRequestBuilder6.editContainer;
                            if (linearLayout != null) {
                                linearLayout.setVisibility(0);
                            }
                        }
                    } else {
                        FragmentEditMeetingRoomBinding messageSipRequestBuilder7 = fragment.binding;
                        if (messageSipRequestBuilder7 != null) {
                            LinearLayout linearLayout2 = messageSipRequestBuilder7.editContainer;
                            if (linearLayout2 != null) {
                                linearLayout2.setVisibility(8);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
