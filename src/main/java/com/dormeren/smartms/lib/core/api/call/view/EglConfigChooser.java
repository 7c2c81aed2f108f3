/*
 * Picks an EGL framebuffer configuration for a GLSurfaceView. It asks EGL for every config that
 * meets a fixed minimum spec, then walks them in the returned order. It returns the first one
 * whose depth and stencil reach the requested minimums and whose red, green, blue and alpha sizes
 * equal the requested ones exactly. The six sizes are fixed at construction.
 */
package com.dormeren.smartms.lib.core.api.call.view;

import android.opengl.GLSurfaceView;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * Minimum spec for eglChooseConfig, written as key/value pairs and ended by EGL_NONE; the
     * exact per-channel matching is done later in chooseConfig.
     */
    public static final int[] CONFIG_SPEC = {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, 4,
            EGL10.EGL_NONE
    };

    /**
     * Single-slot output buffer reused by every eglGetConfigAttrib call, so each value is copied
     * out before the next read.
     */
    public final int[] attribValue = new int[1];
    public final int blueSize;
    public final int depthSize;
    public final int greenSize;
    public final int redSize;
    public final int alphaSize;
    public final int stencilSize;

    public EglConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }

    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] specCopy = CONFIG_SPEC;
        int[] numConfigs = new int[1];
        // This first call passes a null array only to learn how many configs match.
        egl.eglChooseConfig(display, specCopy, null, 0, numConfigs);
        int configCount = numConfigs[0];

        // Having no base match throws, while having no exact colour match returns null at the end.
        if (configCount <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[configCount];
        egl.eglChooseConfig(display, specCopy, configs, configCount, numConfigs);

        Logger.i(Pair.create("SwSurfaceView", "printConfigs"), "VOIP|VOIP_STACK", LogMessages.format("Found ", configs.length, " configurations"));

        for (int i = 0; i < configs.length; i++) {
            EGLConfig config = configs[i];
            int depth = 0;
            // An attribute EGL cannot report counts as 0, so any requested minimum above 0 rejects
            // that config.
            boolean found = egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, this.attribValue);
            if (found) {
                depth = this.attribValue[0];
            }

            int stencil = 0;
            found = egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, this.attribValue);
            if (found) {
                stencil = this.attribValue[0];
            }

            // Depth and stencil are lower bounds: with depthSize 0, a config with a 16-bit depth
            // buffer still passes.
            if (depth >= this.depthSize && stencil >= this.stencilSize) {
                int red = 0;
                found = egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, this.attribValue);
                if (found) {
                    red = this.attribValue[0];
                }

                int green = 0;
                found = egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, this.attribValue);
                if (found) {
                    green = this.attribValue[0];
                }

                int blue = 0;
                found = egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, this.attribValue);
                if (found) {
                    blue = this.attribValue[0];
                }

                int alpha = 0;
                found = egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, this.attribValue);
                if (found) {
                    alpha = this.attribValue[0];
                }

                // Colour sizes must match exactly: asking for 5, 6, 5, 0 accepts an RGB565 config
                // with no alpha and skips an 8, 8, 8, 8 one.
                if (red == this.redSize && green == this.greenSize && blue == this.blueSize && alpha == this.alphaSize) {
                    return config;
                }
            }
        }

        return null;
    }
}
