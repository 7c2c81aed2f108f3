package app.messaging2

import android.widget.Button
import android.widget.ScrollView
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatEditText
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

/**
 * View binding of the probe settings page (layout cp_activity_base, app.contacts.picker.ContactPickerFragment):
 * the destination and observer fields, the take-floor / wait-call / wait-floor seek bars with their labels, and
 * the save and reset buttons. The fragment reads some views under a second name (the alias fields, the labels and
 * the three bars in save order); those names stand below for the same views.
 */
class ActivityWizardBinding(
    val rootView: ScrollView,
    val cpContactsIdSaveBtn: Button,
    val cpContactsIdTxt: AppCompatEditText,
    val cpContactsIdPopulateTxt: AppCompatEditText,
    val cpContactsIdStopBtn: Button,
    val takeFloorSeekBar: SeekBar,
    val takeFloorTxt: CustomFontTextView,
    val waitCallSeekBar: SeekBar,
    val waitCallTxt: CustomFontTextView,
    val waitFloorSeekBar: SeekBar,
    val waitFloorTxt: CustomFontTextView,
) {
    /** The destination field; a click on it picks the destination. */
    val destinationAliasInput get() = cpContactsIdTxt

    /** The observers field; a click on it picks the observers. */
    val observerAliasInput get() = cpContactsIdPopulateTxt

    val takeFloorLabel get() = takeFloorTxt
    val waitCallLabel get() = waitCallTxt
    val waitFloorLabel get() = waitFloorTxt

    /** The bars in the order the save passes them on: take floor, wait for a call, wait for the floor. */
    val firstSeekBar get() = takeFloorSeekBar
    val secondSeekBar get() = waitCallSeekBar
    val thirdSeekBar get() = waitFloorSeekBar
}
