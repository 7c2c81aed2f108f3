/*
 * Sets up a GLSurfaceView for OpenGL ES 2 rendering. Every constructor sets client version 2 and
 * then installs the context factory and a config chooser through init. When translucent, it asks
 * for 8-bit RGBA and a translucent surface; otherwise it asks for RGB565 with no alpha.
 */
package com.dormeren.smartms.lib.core.api.call.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import javax.microedition.khronos.egl.EGL10;

/**
 * @hide
 */
public class SwSurfaceView extends GLSurfaceView {
    private static final String CLASS_NAME = "SwSurfaceView";

    public SwSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        init(false, 0, 0);
    }

    /**
     * eglGetError returns and clears one pending error per call, so the loop logs every queued
     * error until EGL_SUCCESS.
     */
    public static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Logger.e(Pair.create(CLASS_NAME, "checkEglError"), "VOIP|VOIP_STACK", String.valueOf(error),
                    String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    /**
     * GLSurfaceView accepts these setters only before a renderer is set, which is why they run in
     * the constructors.
     */
    private void init(boolean translucent, int depth, int stencil) {
        if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        // With a custom factory installed, the factory itself must ask for version 2, since
        // setEGLContextClientVersion only configures the default factory.
        setEGLContextFactory(new Gles2ContextFactory());

        if (translucent) {
            setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, depth, stencil));
        } else {
            // Opaque mode asks for exact 5-6-5 colour with zero alpha; the depth and stencil
            // minimums are 0 for the two-argument constructors.
            setEGLConfigChooser(new EglConfigChooser(5, 6, 5, 0, depth, stencil));
        }
    }

    public SwSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        init(false, 0, 0);
    }

    public SwSurfaceView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        setEGLContextClientVersion(2);
        init(translucent, depth, stencil);
    }
}
