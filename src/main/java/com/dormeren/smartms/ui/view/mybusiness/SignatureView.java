/*
 * Signature field for a process that shows a preview image of the stored signature file and an
 * edit button. Both click listeners get a reference to this view. bind supplies the process id,
 * the file name and a change callback, then loads the preview. setActivity supplies the host
 * activity and an AttachmentViewModel scoped to it. The file path and URI are both resolved
 * through STWProcessManager from the process id and file name, so bind must run before
 * getSignatureFilePath.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.teamontherun.R;

import app.base.common.data.attachment.AttachmentViewModel;
import app.signature.SignatureEditClickListener;
import app.base.common.ui.view.mybusiness.SignaturePreviewClickListener;
import app.base.common.utils.SMImageLoader;
import app.util.StringUtils;

public class SignatureView extends LinearLayout {
    /**
     * Passed as defStyleAttr by the two shorter constructors.
     */
    public static final int DEFAULT_VALUE = 0;

    public SignatureChangeCallback changeCallback;

    public Activity activity;
    public AttachmentViewModel attachmentViewModel;
    public String processUUID;
    public String signatureFileName;
    public AlertDialog signatureDialog;
    public RelativeLayout displayModeContainer;
    public AppCompatImageView editButton;
    public AppCompatImageView preview;

    /**
     * Starts false and only changes through setHaveChanges.
     */
    public boolean haveChanges = false;


    public SignatureView(@NonNull Context context) {
        this(context, null);
    }

    public SignatureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, DEFAULT_VALUE);
    }

    public SignatureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View view = View.inflate(getContext(), R.layout.view_signature, this);
        displayModeContainer = view.findViewById(R.id.view_signature_display_mode_container);
        editButton = view.findViewById(R.id.view_signature_edit_button);
        preview = view.findViewById(R.id.view_signature_preview);

        // Both listeners receive this view rather than the single image, giving them access to its
        // fields and getters.
        editButton.setOnClickListener(new SignatureEditClickListener(SignatureView.this));
        preview.setOnClickListener(new SignaturePreviewClickListener(SignatureView.this));
    }


    public void bind(@NonNull String processUUID, @Nullable String signatureFileName, @NonNull SignatureChangeCallback signatureChangeCallback) {
        this.processUUID = processUUID;
        this.signatureFileName = signatureFileName;
        this.changeCallback = signatureChangeCallback;

        // A null or empty name clears any earlier preview, so rebinding to a process with no
        // signature does not leave an old image showing.
        if (StringUtils.isEmpty(signatureFileName)) {
            preview.setImageDrawable(null);

        } else {
            final Uri fileUri = STWProcessManager.getInstance().getAttachmentFileUri(getProcessUUID(), signatureFileName);
            // The URI is built from the process id just stored and the file name, and the widget
            // background drawable is also passed to the loader.
            SMImageLoader.getInstance().loadBitmap(preview, fileUri, R.drawable.bg_my_business_signature_widget);
        }
    }

    @Nullable
    public Activity getActivity() {
        return activity;
    }

    public AttachmentViewModel getAttachmentViewModel() {
        return attachmentViewModel;
    }

    public SignatureChangeCallback getIMyBusinessSignatureValueChangedCallback() {
        return changeCallback;
    }

    public AppCompatImageView getPreview() {
        return preview;
    }

    public String getProcessUUID() {
        return processUUID;
    }

    public AlertDialog getSignatureDialog() {
        return signatureDialog;
    }

    public String getSignatureFileName() {
        return signatureFileName;
    }

    @NonNull
    public String getSignatureFilePath() {
        // Uses the process id stored by bind, which is null before bind runs.
        return STWProcessManager.getInstance().getSignatureFilePath(getProcessUUID(), signatureFileName);
    }

    @Nullable
    public String getSignatureFileUuid() {
        // Returns the stored file name unchanged, the same value as getSignatureFileName.
        return signatureFileName;
    }

    public void setActivity(@NonNull final Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException if the activity is not a ViewModelStoreOwner. Because
        // the view model is scoped to the activity, every view given the same activity gets the
        // same AttachmentViewModel instance.
        this.attachmentViewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(AttachmentViewModel.class);
    }

    public void setCreationMode(final int creationMode) {
        // modes 2 and 4 hide the edit button
        if (creationMode != 2 && creationMode != 4) {
            // Any other value, including 0, shows the edit button.
            editButton.setVisibility(VISIBLE);
        } else {
            editButton.setVisibility(GONE);
        }
    }

    public void setHaveChanges(boolean haveChanges) {
        this.haveChanges = haveChanges;
    }

    public void setRequireError(boolean isRequireError) {
        if(isRequireError) {
            // Only the container background changes; the preview image stays as it is.
            displayModeContainer.setBackgroundResource(R.drawable.bg_my_business_signature_widget_error);

        } else {
            displayModeContainer.setBackgroundResource(R.drawable.bg_my_business_signature_widget);
        }
    }

    public void setSignatureFileName(final String signatureFileName) {
        // Changes only the stored name; the preview is not reloaded until bind runs again.
        this.signatureFileName = signatureFileName;
    }

    /**
     * Declares no methods, so a callback passed to bind can only be stored and returned.
     */
    public interface SignatureChangeCallback {
    }
}
