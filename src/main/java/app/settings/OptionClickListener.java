/*
 * Reacts to a choice in one of two dialogs of SettingOptionsFragment, picked by kind. Kind 0
 * changes the active geolocation tracking rule. It needs a network connection, reads the selection
 * from the fragment's selected index and rule list, and sends a change request only when the
 * choice differs from ruleUuid; TrackingRuleChangeCallback receives the answer. Any other kind
 * switches the contact display name order, updates the button at once, sends the new order through
 * STWAccountSettings and clears cached recipient names.
 */
package app.settings;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.DialogInterface;
import android.util.Pair;
import android.widget.Toast;

import app.media3.ImageCache;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.data.item.GeolocTrackingRulesItem;
import app.eventbus.MessageEventBusService;
import app.network.NetworkSettingsHelper;
import kotlin.collections.CollectionsKt;
import app.util.ListUtils;
import android.text.TextUtils;
import events.MainEvent;

/**
 * Handles the tracking rule selection dialog (kind 0) and the display name order dialog (other kinds).
 **/
public final class OptionClickListener implements DialogInterface.OnClickListener {

    /**
     * 0 selects the tracking rule branch of onClick; any other value selects the display name
     * order branch.
     */
    public final int kind;
    public final SettingOptionsFragment fragment;
    /**
     * For kind 0 this is the uuid of the rule that was active when the dialog opened, compared
     * with the selection so that no-op requests are skipped. For other kinds it is only passed on
     * to DisplayNameOrderCallback.
     */
    public final String ruleUuid;

    public OptionClickListener(SettingOptionsFragment fragment, String rule, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.ruleUuid = rule;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingOptionsFragment fragment = this.fragment;
        String rule = this.ruleUuid;
        switch (kind) {
            case 0:
                // Without a network the change cannot be sent, so the user gets a long toast and
                // the dialog closes with no request.
                if (!NetworkSettingsHelper.isConnected(fragment.getContext())) {
                    LOGGER.d(Pair.create("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "can not change activeGeolocationTrackingRule because no network available ");
                    Toast.makeText(fragment.requireActivity(), 2132018542, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                } else {
                    String trackingRuleUuid = "";
                    GeolocTrackingRulesItem selectedTrackingRulesItem;
                    // A negative index means nothing was selected, so the dialog just closes.
                    if (fragment.getMSelectedActiveRuleIndex() < 0) {
                        dialog.dismiss();
                        return;
                    }
                    // Indices 0 to size-1 are rules from the list. The index equal to size is the
                    // extra entry after them, the one logged as always tracked, which has no rule
                    // uuid. For example, with 3 rules, index 1 reads list item 1 and index 3 goes
                    // to the else branch.
                    if (fragment.getMSelectedActiveRuleIndex() != ListUtils.orEmpty(fragment.getMTrackingRulesItemList()).size()) {
                        selectedTrackingRulesItem = ((GeolocTrackingRulesItem) ListUtils.orEmpty(fragment.getMTrackingRulesItemList()).get(fragment.getMSelectedActiveRuleIndex()));
                        LOGGER.d(Pair.create("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "selectedTrackingRulesItem = " + selectedTrackingRulesItem.toString());
                        if (!TextUtils.isEmpty(rule) && rule.equals(selectedTrackingRulesItem.getTrackingRuleUuid())) {
                            LOGGER.d(Pair.create("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "selectedTrackingRulesItem is already activeTrackingRule");
                            dialog.dismiss();
                            return;
                        } else {
                            fragment.mActiveGeolocationTrackingRuleTextView.setEnabled(false);
                            trackingRuleUuid = selectedTrackingRulesItem.getTrackingRuleUuid();
                        }
                    } else if (TextUtils.isEmpty(rule)) {
                        LOGGER.w(Pair.create("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "Always tracked is already activeTrackingRule");
                        dialog.dismiss();
                        return;
                    }
                    STWGeolocationManager.getInstance().changeGeolocationTrackingRuleRequest(fragment.getContext(), trackingRuleUuid, new TrackingRuleChangeCallback(fragment));
                    dialog.dismiss();
                }
                break;
            default:
                // The first option (which 0) gives "FN" and any other position gives "LN". For
                // example, which 1 yields true, so reverse name display is enabled and "LN" is
                // sent.
                boolean newDisplayNameOrder = which != 0;
                String newDisplayNameOrderString = newDisplayNameOrder ? "LN" : "FN";
                STWContactManager.getInstance().enableReverseContactNameDisplay(fragment.getContext(), newDisplayNameOrder);
                if (newDisplayNameOrder)  {
                    fragment.mDisplayNameOrderButton.setText(fragment.getContext().getResources().getText(2132019216));
                } else {
                    fragment.mDisplayNameOrderButton.setText(fragment.getContext().getResources().getText(2132019215));
                }
                LOGGER.d(Pair.create("SettingOptionsFragment", "requestSipToChangeDisplayNameOrder"), "SETTINGS|SETTINGS_USER", " mOptionDialog is clicked,  newDisplayNameOrder = " + newDisplayNameOrderString);
                // The button text and the local contact setting already show the new order before
                // updateDisplayNameOrder reports back through DisplayNameOrderCallback.
                STWAccountSettings.getInstance().updateDisplayNameOrder(fragment.getContext(), newDisplayNameOrderString, new DisplayNameOrderCallback(fragment, rule));
                dialog.dismiss();
                ImageCache mImageCache = ImageCache.getInstance();
                LOGGER.d(Pair.create("ThreadRecipientNameCache", "clearRecipientNameCache"), "THREAD", "Clear RecipientNameCache");
                // Empties the shared ImageCache and posts MainEvent 2050 after the dialog is
                // dismissed, without waiting for the update callback.
                mImageCache.cache.clear();
                MessageEventBusService.getInstance().post(new MainEvent(2050, null));
                break;
        }
    }
}
