/*
 * Plain SurfaceView offering the code and XML inflation constructors; its single override,
 * performClick, only delegates to the parent, so it behaves like the base view.
 */
package com.dormeren.smartms.lib.camera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CameraSurfaceView extends SurfaceView {

    public CameraSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CameraSurfaceView(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
