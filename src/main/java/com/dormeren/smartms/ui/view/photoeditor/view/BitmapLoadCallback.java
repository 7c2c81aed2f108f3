/*
 * Handles a finished bitmap load by clearing any filter on the editor view's filter layer before
 * giving it the new bitmap, then logging the call. Clearing first means the new image starts with
 * no filter applied.
 */
package com.dormeren.smartms.ui.view.photoeditor.view;

import android.graphics.Bitmap;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import com.dormeren.smartms.ui.view.photoeditor.PhotoFilter;

public final class BitmapLoadCallback implements OnBitmapLoadListener {
    public final PhotoEditorView editorView;

    public BitmapLoadCallback(PhotoEditorView view) {
        this.editorView = view;
    }

    public final void onBitmapLoaded(Bitmap sourceBitmap) {
        PhotoEditorView view = this.editorView;

        view.getImageFilterView().setFilterEffect(PhotoFilter.NONE);
        view.getImageFilterView().setSourceBitmap(sourceBitmap);
        STWLoggerHelper.LOGGER.d(Pair.create("PhotoEditorView", "init"), "CUSTOM_VIEW", "onBitmapLoaded() called with: " +
                "sourceBitmap = [" + sourceBitmap + "]");
    }
}
