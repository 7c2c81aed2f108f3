/*
 * Holds direct references to the views of a settings screen rooted at a ScrollView and contains no
 * binding logic. It implements the view binding interface, so it has no variables, dirty flags or
 * rebinds. Most views arrive as constructor arguments and are stored as given. The ten storage
 * quota views are instead resolved from the root by id inside the constructor. Callers read the
 * public fields, and getRoot returns the ScrollView.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.dormeren.smartms.R;

import com.dormeren.smartms.ui.view.RoundCornerProgressBar;
import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class SettingsScrollBinding2 implements androidx.viewbinding.ViewBinding
{
    @NonNull
    public final ScrollView root;

    public final LinearLayout contentLayout;
    public final CustomFontTextView labelText;
    public final CustomFontTextView detailText;
    public final CustomFontTextView extraText;
    public final RoundCornerProgressBar progressBar;

    public final Button firstActionButton;
    public final CustomFontTextView infoText;
    public final LinearLayout firstRow;
    public final LinearLayout secondRow;

    /**
     * divider and bottomDivider are plain View fields, so a view of any type can be passed for
     * them.
     */
    public final View divider;
    public final View bottomDivider;
    public final CustomFontTextView footerText;
    public final SwSwitch firstSwitch;
    public final CustomFontButton firstButton;
    public final CustomFontTextView optionLabel;
    public final SwSwitch secondSwitch;
    public final LinearLayout thirdRow;
    public final CustomFontButton secondButton;
    public final LinearLayout fourthRow;

    public final CustomFontTextView hintText;
    public final Button secondActionButton;
    public final CustomFontTextView titleText;
    public final CustomFontTextView summaryText;
    public final CustomFontTextView valueText;

    // Storage quota views that StorageQuotaObserver fills from the storage UI state.
    /** MyBusiness section, shown only while MyBusiness is allowed. */
    public final LinearLayout myBusinessLayout;
    /** Cloud quota section, shown only while cloud storage is enabled. */
    public final LinearLayout cloudStorageLayout;
    /**
     * Size labels of the cloud quota section, taken from the ids setting_storage_cloud_used_size
     * and setting_storage_cloud_max_size under root.
     */
    public final CustomFontTextView usedSizeText;
    public final CustomFontTextView maxSizeText;
    /** Attachments row (its title and attachmentsSizeText), shown when attachments count in the quota. */
    public final LinearLayout attachmentsLabel;
    public final View attachmentsSeparator;
    public final CustomFontTextView attachmentsSizeText;
    /** Processes row (its title and processesSizeText), shown when processes count in the quota. */
    public final LinearLayout processesLabel;
    public final View processesSeparator;
    public final CustomFontTextView processesSizeText;



    /**
     * Argument order must match the call site exactly. Several neighbouring parameters share a
     * type, such as the CustomFontTextView run labelText, detailText, extraText, so a shifted
     * argument still compiles but lands in the wrong field. ignoredText gets no field, so infoText
     * is the eighth argument after root.
     */
    public SettingsScrollBinding2(final @NonNull ScrollView root,
                                  final LinearLayout contentLayout,
                                  final CustomFontTextView labelText,
                                  final CustomFontTextView detailText,
                                  final CustomFontTextView extraText,
                                  final RoundCornerProgressBar progressBar,
                                  final Button firstActionButton,
                                  // passed by the inflater but not kept
                                  final CustomFontTextView ignoredText,
                                  final CustomFontTextView infoText,
                                  final LinearLayout firstRow,
                                  final LinearLayout secondRow,
                                  final View divider,
                                  final View bottomDivider,
                                  final CustomFontTextView footerText,
                                  final SwSwitch firstSwitch,
                                  final CustomFontButton firstButton,
                                  final CustomFontTextView optionLabel,
                                  final SwSwitch secondSwitch,
                                  final LinearLayout thirdRow,
                                  final CustomFontButton secondButton,
                                  final LinearLayout fourthRow,
                                  final CustomFontTextView hintText,
                                  final Button secondActionButton,
                                  final CustomFontTextView titleText,
                                  final CustomFontTextView summaryText,
                                  final CustomFontTextView valueText) {
        // All stores are plain assignments with no null checks, so a null argument leaves its
        // field null.
        this.root = root;
        this.contentLayout = contentLayout;
        this.labelText = labelText;
        this.detailText = detailText;
        this.extraText = extraText;
        this.progressBar = progressBar;
        this.firstActionButton = firstActionButton;
        this.infoText = infoText;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.divider = divider;
        this.bottomDivider = bottomDivider;
        this.footerText = footerText;
        this.firstSwitch = firstSwitch;
        this.firstButton = firstButton;
        this.optionLabel = optionLabel;
        this.secondSwitch = secondSwitch;
        this.thirdRow = thirdRow;
        this.secondButton = secondButton;
        this.fourthRow = fourthRow;
        this.hintText = hintText;
        this.secondActionButton = secondActionButton;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.valueText = valueText;
        // The storage quota views are looked up here from the root, each one required like the
        // fragment's own lookups.
        this.myBusinessLayout = RequiredViews.find(root, R.id.setting_storage_my_business_layout);
        this.cloudStorageLayout = RequiredViews.find(root, R.id.setting_storage_cloud_layout);
        this.usedSizeText = RequiredViews.find(root, R.id.setting_storage_cloud_used_size);
        this.maxSizeText = RequiredViews.find(root, R.id.setting_storage_cloud_max_size);
        this.attachmentsLabel = RequiredViews.find(root, R.id.setting_storage_cloud_attachments_row);
        this.attachmentsSeparator = RequiredViews.find(root, R.id.setting_storage_cloud_attachments_separator);
        this.attachmentsSizeText = RequiredViews.find(root, R.id.setting_storage_cloud_attachments_size);
        this.processesLabel = RequiredViews.find(root, R.id.setting_storage_cloud_processes_row);
        this.processesSeparator = RequiredViews.find(root, R.id.setting_storage_cloud_processes_separator);
        this.processesSizeText = RequiredViews.find(root, R.id.setting_storage_cloud_processes_size);
    }

    @NonNull
    @Override
    public View getRoot() {
        // Returns the ScrollView passed to the constructor, which satisfies the view binding
        // interface.
        return root;
    }
}
