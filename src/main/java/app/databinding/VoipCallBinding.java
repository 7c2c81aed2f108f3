/*
 * Holds typed references to the views of the call screen layout; inflate builds it. inflate
 * inflates the layout, adds it to the given parent, then checks required children by id in a fixed
 * order. The first missing child stops the checks, and its resource name is reported in a
 * NullPointerException. Two views are looked up without a check and may be null, and five others
 * are checked but not kept. getRoot returns the RelativeLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormeren.smartms.ui.dialer.DialerKeyboardView;
import com.dormeren.smartms.ui.view.AnimatedTheeDotsView;
import com.dormeren.smartms.ui.view.AnimatedVoiceVolumeDots;
import com.dormeren.smartms.ui.view.AutoReconnectView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.voip.NetworkQualityIndicatorView;

public final class VoipCallBinding implements ViewBinding {

    /**
     * Root of the inflated layout, returned by getRoot. inflate casts the root to RelativeLayout,
     * so the layout's top view must be one.
     */
    public final RelativeLayout rootView;
    /**
     * When built by inflate, every field except participantsLayout and scrollView is non-null,
     * because inflate throws before construction if any of them is missing.
     */
    public final AppCompatImageButton acceptCallButton;
    public final AppCompatImageButton cameraButton;
    public final AppCompatImageView callTypeIcon;
    public final CircleImageView contactAvatar;
    public final AppCompatImageButton holdButton;
    public final CustomFontTextView infoText;
    public final AppCompatImageButton keypadButton;
    public final CustomFontTextView labelText;
    public final LinearLayout mainActionsLayout;
    public final AppCompatImageButton muteButton;
    public final CustomFontTextView nameText;
    public final CustomFontTextView numberText;
    public final CustomFontTextView organizationText;
    public final CircleImageView participantAvatar;
    /**
     * Null when the layout has no view with this id, so code using it must check first.
     */
    public final LinearLayout participantsLayout;
    public final AppCompatImageButton recordButton;
    /**
     * Like participantsLayout, this may be null.
     */
    public final ScrollView scrollView;
    public final CircleImageView secondaryAvatar;
    public final AutoReconnectView secondaryReconnectView;
    public final AppCompatImageButton speakerButton;
    public final CustomFontTextView callStateText;
    public final AppCompatImageButton closeButton;
    public final AnimatedVoiceVolumeDots volumeDots;
    public final AutoReconnectView autoReconnectView;
    public final AppCompatImageButton dialerButton;
    public final AnimatedTheeDotsView connectingDots;
    public final AppCompatImageButton hangupButton;
    public final LinearLayout dialerLayout;
    public final DialerKeyboardView dialerKeyboard;
    public final EditText dialerInput;
    public final NetworkQualityIndicatorView networkQualityIndicator;
    public final LinearLayout buttonsLayout;
    public final LinearLayout controlsLayout;
    public final AppCompatImageButton transferButton;
    public final AppCompatImageButton videoButton;
    public final LinearLayout videoLayout;

    /**
     * Only stores references and runs no checks, so a direct caller can pass nulls that inflate
     * would reject.
     */
    public VoipCallBinding(RelativeLayout rootView, AppCompatImageButton acceptCallButton,
            AppCompatImageButton cameraButton, AppCompatImageView callTypeIcon, CircleImageView contactAvatar,
            AppCompatImageButton holdButton, CustomFontTextView infoText, AppCompatImageButton keypadButton,
            CustomFontTextView labelText, LinearLayout mainActionsLayout, AppCompatImageButton muteButton,
            CustomFontTextView nameText, CustomFontTextView numberText, CustomFontTextView organizationText,
            CircleImageView participantAvatar, LinearLayout participantsLayout, AppCompatImageButton recordButton,
            ScrollView scrollView, CircleImageView secondaryAvatar, AutoReconnectView secondaryReconnectView,
            AppCompatImageButton speakerButton, CustomFontTextView callStateText, AppCompatImageButton closeButton,
            AnimatedVoiceVolumeDots volumeDots, AutoReconnectView autoReconnectView,
            AppCompatImageButton dialerButton, AnimatedTheeDotsView connectingDots,
            AppCompatImageButton hangupButton, LinearLayout dialerLayout, DialerKeyboardView dialerKeyboard,
            EditText dialerInput, NetworkQualityIndicatorView networkQualityIndicator, LinearLayout buttonsLayout,
            LinearLayout controlsLayout, AppCompatImageButton transferButton, AppCompatImageButton videoButton,
            LinearLayout videoLayout) {
        this.rootView = rootView;
        this.acceptCallButton = acceptCallButton;
        this.cameraButton = cameraButton;
        this.callTypeIcon = callTypeIcon;
        this.contactAvatar = contactAvatar;
        this.holdButton = holdButton;
        this.infoText = infoText;
        this.keypadButton = keypadButton;
        this.labelText = labelText;
        this.mainActionsLayout = mainActionsLayout;
        this.muteButton = muteButton;
        this.nameText = nameText;
        this.numberText = numberText;
        this.organizationText = organizationText;
        this.participantAvatar = participantAvatar;
        this.participantsLayout = participantsLayout;
        this.recordButton = recordButton;
        this.scrollView = scrollView;
        this.secondaryAvatar = secondaryAvatar;
        this.secondaryReconnectView = secondaryReconnectView;
        this.speakerButton = speakerButton;
        this.callStateText = callStateText;
        this.closeButton = closeButton;
        this.volumeDots = volumeDots;
        this.autoReconnectView = autoReconnectView;
        this.dialerButton = dialerButton;
        this.connectingDots = connectingDots;
        this.hangupButton = hangupButton;
        this.dialerLayout = dialerLayout;
        this.dialerKeyboard = dialerKeyboard;
        this.dialerInput = dialerInput;
        this.networkQualityIndicator = networkQualityIndicator;
        this.buttonsLayout = buttonsLayout;
        this.controlsLayout = controlsLayout;
        this.transferButton = transferButton;
        this.videoButton = videoButton;
        this.videoLayout = videoLayout;
    }

    /**
     * parent must be non-null, since addView is called on it. The root joins parent before any
     * check runs, so if a required view is missing the thrown exception leaves the root attached
     * to parent.
     */
    public static VoipCallBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // With attachToRoot false, the call returns the layout's own root rather than parent,
        // which is what the RelativeLayout cast in the return relies on.
        View root = inflater.inflate(2131559038, parent, false);
        parent.addView(root);
        // Holds the id of the most recent required lookup, so after a break it names the view that
        // was missing.
        int id;
        // Labeled block: each break leaves it and falls through to the throw below, while the
        // success path returns from inside.
        missingId: {
            // Required lookups run in ascending id order, so when several views are missing, the
            // one with the lowest id is reported.
            id = 2131361810;
            // findChildViewById is generic, and the declared variable type sets the cast. A view
            // of another class under this id therefore throws ClassCastException instead of
            // reaching the break.
            AppCompatImageButton acceptCallButton = ViewBindings.findChildViewById(root, id);
            if (acceptCallButton == null) {
                break missingId;
            }

            id = 2131362288;
            AppCompatImageButton cameraButton = ViewBindings.findChildViewById(root, id);
            if (cameraButton == null) {
                break missingId;
            }

            id = 2131362307;
            AppCompatImageView callTypeIcon = ViewBindings.findChildViewById(root, id);
            if (callTypeIcon == null) {
                break missingId;
            }

            // Required by the layout but not kept as a field
            id = 2131362310;
            // The cast only fixes the generic type for the null check; the view is then dropped,
            // so this id only has to exist.
            if ((LinearLayout) ViewBindings.findChildViewById(root, id) == null) {
                break missingId;
            }

            // Required by the layout but not kept as a field
            id = 2131362930;
            if ((CustomFontTextView) ViewBindings.findChildViewById(root, id) == null) {
                break missingId;
            }

            id = 2131362931;
            CircleImageView contactAvatar = ViewBindings.findChildViewById(root, id);
            if (contactAvatar == null) {
                break missingId;
            }

            id = 2131363132;
            AppCompatImageButton holdButton = ViewBindings.findChildViewById(root, id);
            if (holdButton == null) {
                break missingId;
            }

            // Required by the layout but not kept as a field
            id = 2131363207;
            if ((LinearLayout) ViewBindings.findChildViewById(root, id) == null) {
                break missingId;
            }

            id = 2131363249;
            CustomFontTextView infoText = ViewBindings.findChildViewById(root, id);
            if (infoText == null) {
                break missingId;
            }

            id = 2131363526;
            AppCompatImageButton keypadButton = ViewBindings.findChildViewById(root, id);
            if (keypadButton == null) {
                break missingId;
            }

            id = 2131363538;
            CustomFontTextView labelText = ViewBindings.findChildViewById(root, id);
            if (labelText == null) {
                break missingId;
            }

            id = 2131363674;
            LinearLayout mainActionsLayout = ViewBindings.findChildViewById(root, id);
            if (mainActionsLayout == null) {
                break missingId;
            }

            id = 2131363712;
            AppCompatImageButton muteButton = ViewBindings.findChildViewById(root, id);
            if (muteButton == null) {
                break missingId;
            }

            id = 2131363777;
            CustomFontTextView nameText = ViewBindings.findChildViewById(root, id);
            if (nameText == null) {
                break missingId;
            }

            id = 2131363778;
            CustomFontTextView numberText = ViewBindings.findChildViewById(root, id);
            if (numberText == null) {
                break missingId;
            }

            id = 2131363779;
            CustomFontTextView organizationText = ViewBindings.findChildViewById(root, id);
            if (organizationText == null) {
                break missingId;
            }

            id = 2131363861;
            CircleImageView participantAvatar = ViewBindings.findChildViewById(root, id);
            if (participantAvatar == null) {
                break missingId;
            }

            // Optional view, may be absent from some layout variants
            LinearLayout participantsLayout = ViewBindings.findChildViewById(root, 2131363875);

            // The optional participantsLayout lookup before this one leaves id unchanged. It can
            // never break, so id only has to be right for required checks like this one.
            id = 2131364028;
            AppCompatImageButton recordButton = ViewBindings.findChildViewById(root, id);
            if (recordButton == null) {
                break missingId;
            }

            // Optional view, may be absent from some layout variants
            ScrollView scrollView = ViewBindings.findChildViewById(root, 2131364083);

            // Required, unlike the scrollView lookup just before it, which is allowed to return
            // null.
            id = 2131364127;
            CircleImageView secondaryAvatar = ViewBindings.findChildViewById(root, id);
            if (secondaryAvatar == null) {
                break missingId;
            }

            id = 2131364128;
            AutoReconnectView secondaryReconnectView = ViewBindings.findChildViewById(root, id);
            if (secondaryReconnectView == null) {
                break missingId;
            }

            id = 2131364421;
            AppCompatImageButton speakerButton = ViewBindings.findChildViewById(root, id);
            if (speakerButton == null) {
                break missingId;
            }

            id = 2131364844;
            CustomFontTextView callStateText = ViewBindings.findChildViewById(root, id);
            if (callStateText == null) {
                break missingId;
            }

            // Required by the layout but not kept as a field
            id = 2131364845;
            if ((LinearLayout) ViewBindings.findChildViewById(root, id) == null) {
                break missingId;
            }

            id = 2131364846;
            AppCompatImageButton closeButton = ViewBindings.findChildViewById(root, id);
            if (closeButton == null) {
                break missingId;
            }

            id = 2131364864;
            AnimatedVoiceVolumeDots volumeDots = ViewBindings.findChildViewById(root, id);
            if (volumeDots == null) {
                break missingId;
            }

            id = 2131364884;
            // A second AutoReconnectView, separate from secondaryReconnectView; both must be
            // present.
            AutoReconnectView autoReconnectView = ViewBindings.findChildViewById(root, id);
            if (autoReconnectView == null) {
                break missingId;
            }

            id = 2131364885;
            AppCompatImageButton dialerButton = ViewBindings.findChildViewById(root, id);
            if (dialerButton == null) {
                break missingId;
            }

            id = 2131364886;
            AnimatedTheeDotsView connectingDots = ViewBindings.findChildViewById(root, id);
            if (connectingDots == null) {
                break missingId;
            }

            id = 2131364887;
            AppCompatImageButton hangupButton = ViewBindings.findChildViewById(root, id);
            if (hangupButton == null) {
                break missingId;
            }

            id = 2131364888;
            LinearLayout dialerLayout = ViewBindings.findChildViewById(root, id);
            if (dialerLayout == null) {
                break missingId;
            }

            id = 2131364889;
            DialerKeyboardView dialerKeyboard = ViewBindings.findChildViewById(root, id);
            if (dialerKeyboard == null) {
                break missingId;
            }

            id = 2131364890;
            // Declared as EditText, so any EditText subclass under this id passes the cast.
            EditText dialerInput = ViewBindings.findChildViewById(root, id);
            if (dialerInput == null) {
                break missingId;
            }

            id = 2131364891;
            NetworkQualityIndicatorView networkQualityIndicator = ViewBindings.findChildViewById(root, id);
            if (networkQualityIndicator == null) {
                break missingId;
            }

            id = 2131364894;
            LinearLayout buttonsLayout = ViewBindings.findChildViewById(root, id);
            if (buttonsLayout == null) {
                break missingId;
            }

            id = 2131364897;
            LinearLayout controlsLayout = ViewBindings.findChildViewById(root, id);
            if (controlsLayout == null) {
                break missingId;
            }

            // Required by the layout but not kept as a field
            id = 2131364898;
            if ((LinearLayout) ViewBindings.findChildViewById(root, id) == null) {
                break missingId;
            }

            id = 2131364900;
            AppCompatImageButton transferButton = ViewBindings.findChildViewById(root, id);
            if (transferButton == null) {
                break missingId;
            }

            id = 2131364902;
            AppCompatImageButton videoButton = ViewBindings.findChildViewById(root, id);
            if (videoButton == null) {
                break missingId;
            }

            // Last required check; reaching the return below means every checked view was found.
            id = 2131364907;
            LinearLayout videoLayout = ViewBindings.findChildViewById(root, id);
            if (videoLayout == null) {
                break missingId;
            }

            // Arguments must follow the constructor's parameter order. Many share a type, such as
            // the AppCompatImageButton buttons, so a swap would still compile but bind the wrong
            // views.
            return new VoipCallBinding((RelativeLayout) root, acceptCallButton, cameraButton, callTypeIcon,
                    contactAvatar, holdButton, infoText, keypadButton, labelText, mainActionsLayout, muteButton,
                    nameText, numberText, organizationText, participantAvatar, participantsLayout, recordButton,
                    scrollView, secondaryAvatar, secondaryReconnectView, speakerButton, callStateText, closeButton,
                    volumeDots, autoReconnectView, dialerButton, connectingDots, hangupButton, dialerLayout,
                    dialerKeyboard, dialerInput, networkQualityIndicator, buttonsLayout, controlsLayout,
                    transferButton, videoButton, videoLayout);
        }
        // id still holds the failed lookup's id. getResourceName turns it into the resource's full
        // name and throws Resources.NotFoundException if the id is unknown.
        String resourceName = root.getResources().getResourceName(id);
        // The caller gets either a fully checked binding or this exception, never a partly filled
        // binding.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Returns the same RelativeLayout that inflate added to parent.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
