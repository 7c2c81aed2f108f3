/*
 * Shows a process's image attachment as a doodle field, with an edit icon whose visibility depends
 * on the mode and on whether a non-default file is set. Callers first configure the view with
 * setMode, setDefaultFileName and setActivity. initDoodleView then loads the file, or the default
 * one, through STWProcessManager, scales it, sets it as the background and applies the mode.
 * Clicks and long clicks on the container go to listener objects built with this view.
 * startPhotoEdit passes the process and file names to the hosting ProcessFormActivity.
 */
package com.dormeren.smartms.ui.view.mybusiness.DoodleWidget;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.ui.activity.ProcessFormActivity;
import com.teamontherun.R;

import app.common.base.text.LogMessageHelper;
import app.core.main.ui.view.business.doodle.DoodleClickListener;
import app.core.main.ui.view.business.doodle.DoodleLongClickListener;
import app.util.BitmapUtil;
import app.util.ClipboardHelper;
import app.util.StringUtils;

public class DoodleView extends RelativeLayout {

    public String processUUID;
    public String fileUuid;
    public String defaultFileName;
    public int mode;

    /**
     * checkDoodleViewMode sets this to true when a file other than the default is set, and to
     * false when the file is empty or is the default. Modes 2 and 4 leave it unchanged.
     */
    public boolean backgroundEdited = false;
    public boolean haveChanges = false;

    public ImageView doodleBackgroundImageView;
    public RelativeLayout doodleContainer;
    public ImageView editImageView;

    /**
     * Must be a ProcessFormActivity by the time startPhotoEdit runs, because it is cast to that
     * type there.
     */
    public Activity activity;

    public DoodleView(@NonNull Context context) {
        this(context, null);
    }

    public DoodleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoodleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // View inflation
        View doodleView = inflate(getContext(), R.layout.view_doodle, this);

        // Views connection and initialisation
        doodleBackgroundImageView = doodleView.findViewById(R.id.view_doodle_upload_image);
        doodleContainer = doodleView.findViewById(R.id.view_doodle_container);
        editImageView = doodleView.findViewById(R.id.view_doodle_edit_icon);

        // First, onClick
        doodleContainer.setOnClickListener(new DoodleClickListener(this));

        // Long onClick
        doodleContainer.setOnLongClickListener(new DoodleLongClickListener(this));

    }

    public void initDoodleView(@NonNull String pProcessUUID, @Nullable String pFileName) {

        processUUID = pProcessUUID;
        // fileUuid keeps the name as passed, which may be null. The default fallback below only
        // chooses what is displayed, so getFileUri and checkDoodleViewMode still see the empty
        // name.
        fileUuid = pFileName;

        LogMessageHelper.logPrefixedValue("doodle file name :", pFileName, LOGGER, Pair.create("DoodleView", "initDoodleView"), "MY_BUSINESS");

        // Reads defaultFileName, so setDefaultFileName must come before this method for the
        // default image to appear.
        if (StringUtils.isNullOrEmpty(pFileName) && !StringUtils.isNullOrEmpty(defaultFileName))
            pFileName = defaultFileName;

        if (!StringUtils.isNullOrEmpty(pFileName)) {
            Uri fileUri = STWProcessManager.getInstance().getAttachmentFileUri(pProcessUUID, pFileName);

            LOGGER.d(Pair.create("DoodleView", "initDoodleView"), "MY_BUSINESS", "doodle fileUri :" + fileUri);

            Bitmap uploadedBitmap = BitmapUtil.decodeUri(getContext(), fileUri);

            // If decoding fails, the previous background stays in place. It is cleared only when
            // there is no name at all.
            if (uploadedBitmap != null) {
                int uploadedFileWidth = getBitmapWidth();
                int uploadedFileHeight = getBitmapHeight();
                // The decoded image is scaled to the image_upload_file width and height dimensions
                // before the effect is applied.
                Bitmap bitmap = BitmapUtil.applyEffect(BitmapUtil.scaleBitmap(uploadedBitmap, uploadedFileWidth, uploadedFileHeight), 0, 5, 0,
                        getContext());
                doodleBackgroundImageView.setImageBitmap(bitmap);
            }
        } else
            doodleBackgroundImageView.setImageBitmap(null);

        // setMode must come before this call, since checkDoodleViewMode reads the mode.
        checkDoodleViewMode();
    }

    public int getBitmapHeight() {
        return ClipboardHelper.getDimensionPixels(getContext(), R.dimen.image_upload_file_height);
    }

    public int getBitmapWidth() {
        return ClipboardHelper.getDimensionPixels(getContext(), R.dimen.image_upload_file_width);
    }

    public ImageView getDoodleBackgroundImageView() {
        return doodleBackgroundImageView;
    }

    public ImageView getEditImageView() {
        return editImageView;
    }

    @Nullable
    public Uri getFileUri() {
        // Built from fileUuid only, not from the default fallback, so it may differ from the image
        // on screen.
        return STWProcessManager.getInstance().getAttachmentFileUri(processUUID, fileUuid);
    }

    @Nullable
    public String getFileUuid() {
        return fileUuid;
    }

    @Nullable
    public String getDefaultFileName() {
        return defaultFileName;
    }

    public void setDefaultFileName(@NonNull String defaultFileName) {
        LogMessageHelper.logPrefixedValue("defaultFileName :", defaultFileName, LOGGER, Pair.create("DoodleView", "setDefaultFileName"), "MY_BUSINESS");
        this.defaultFileName = defaultFileName;
    }

    public void setFileName(String pFileUuid) {
        fileUuid = pFileUuid;
    }

    public void setBackgroundEdited(boolean pBackgroundEdited) {
        backgroundEdited = pBackgroundEdited;
    }

    public void setHaveChanges(boolean pHaveChanges) {
        haveChanges = pHaveChanges;
    }

    public void startPhotoEdit() {

        final String sourceFileName;

        // With no file, or with only the default one, a name from buildFileName is used as the
        // source instead of fileUuid.
        if (StringUtils.isNullOrEmpty(fileUuid) || fileUuid.equals(defaultFileName)) {
            sourceFileName = LogMessageHelper.buildFileName(new StringBuilder(), ".", "png");
        } else
            sourceFileName = fileUuid;

        ((ProcessFormActivity) activity).startPhotoEdit(processUUID, defaultFileName, sourceFileName);
    }

    public void setMode(int pMode) {
        this.mode = pMode;
        LogMessageHelper.appendAndLog(LogMessageHelper.newPrefixBuilder("mMode :"), mode, LOGGER, Pair.create("DoodleView", "setMode"), "MY_BUSINESS");
    }

    void checkDoodleViewMode() {

        // Modes 2 and 4 display the image without the edit icon
        if (mode == 2 || mode == 4) {

            if (StringUtils.isNullOrEmpty(fileUuid) && StringUtils.isNullOrEmpty(defaultFileName))
                LOGGER.i(Pair.create("DoodleView", "checkDoodleViewMode"), "MY_BUSINESSWIDGET", "empty file to display");

            // In these modes the background's visibility and backgroundEdited are left as they
            // were.
            editImageView.setVisibility(View.GONE);

        } else {
            // In every other mode the background is shown. The edit icon shows, with
            // backgroundEdited false, when the file is empty or equals the default; any other file
            // hides the icon and marks the background as edited.
            doodleBackgroundImageView.setVisibility(VISIBLE);
            if (StringUtils.isNullOrEmpty(fileUuid)) {
                LOGGER.i(Pair.create("DoodleView", "checkDoodleViewMode"), "MY_BUSINESS", "Doodle file is null");
                editImageView.setVisibility(VISIBLE);
                backgroundEdited = false;
            } else {
                if (fileUuid.equals(defaultFileName)) {
                    editImageView.setVisibility(View.VISIBLE);
                    backgroundEdited = false;
                } else {
                    editImageView.setVisibility(View.GONE);
                    backgroundEdited = true;
                }
            }
        }
    }

    public void setActivity(@NonNull Activity pActivity) {
        activity = pActivity;
    }

    public String getProcessUUID() {
        return processUUID;
    }
}
