/*
 * Creates and destroys EGL contexts for a GLSurfaceView, asking for client version 2 and sharing
 * with no other context. It drains pending EGL errors before and after creation, so each logged
 * error belongs to that step.
 */
package com.dormeren.smartms.lib.core.api.call.view;

import android.opengl.GLSurfaceView;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public final class Gles2ContextFactory implements GLSurfaceView.EGLContextFactory {
    /**
     * Attribute key for the requested client API version, paired with 2 in createContext.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /*
     *  (non-Javadoc)
	 * @see android.opengl.GLSurfaceView.EGLContextFactory#createContext(javax.microedition.khronos.egl.EGL10, javax.microedition.khronos.egl.EGLDisplay, javax.microedition.khronos.egl.EGLConfig)
	 */
    @Override
    public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        Logger.i(Pair.create("SwSurfaceView", "createContext"), "VOIP|VOIP_STACK", "Creating OpenGL ES 2.0 context");
        // Clears stale errors so the check after eglCreateContext reports only errors from this
        // call.
        SwSurfaceView.checkEglError("Before eglCreateContext", egl);
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        // EGL_NO_CONTEXT means the new context shares no objects with another context.
        EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        SwSurfaceView.checkEglError("After eglCreateContext", egl);
        return context;
    }

    /*
     * (non-Javadoc)
	 * @see android.opengl.GLSurfaceView.EGLContextFactory#destroyContext(javax.microedition.khronos.egl.EGL10, javax.microedition.khronos.egl.EGLDisplay, javax.microedition.khronos.egl.EGLContext)
	 */
    @Override
    public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
