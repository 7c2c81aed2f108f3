/*
 * Wraps a save callback for the filter step. When the filtered bitmap is ready, it is shown in the
 * editor's source image and the filter layer is hidden, and only then is the wrapped callback
 * told. Failures are logged and passed straight on, leaving the views untouched.
 */
package com.dormeren.smartms.ui.view.photoeditor.view;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import editor.OnSaveBitmap;
import editor.SaveBitmapHandler;

public final class FilterSaveCallback implements OnSaveBitmap {
    public final OnSaveBitmap callback;
    public final PhotoEditorView editorView;

    public FilterSaveCallback(PhotoEditorView view, SaveBitmapHandler callback) {
        this.callback = callback;
        this.editorView = view;
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        STWLoggerHelper.LOGGER.d(Pair.create("PhotoEditorView", "saveFilter"), "CUSTOM_VIEW", "onBitmapReady");
        PhotoEditorView view = this.editorView;
        // The views are updated before the wrapped callback runs, so they already show the result
        // when it does.
        view.getImgSource().setImageBitmap(bitmap);
        view.getImageFilterView().setVisibility(View.GONE);
        callback.onBitmapReady(bitmap);
    }

    @Override
    public final void onFailure(Exception e) {
        STWLoggerHelper.LOGGER.d(Pair.create("PhotoEditorView", "onFailure"), "CUSTOM_VIEW", "onFailure");
        callback.onFailure(e);
    }
}
