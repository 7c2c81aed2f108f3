/*
 * A floating camera preview that sits either in its own overlay window through WindowManager or,
 * when a FrameLayout is passed in, inside that layout. initViews inflates the layout and sizes the
 * window to a third of the screen, or a quarter with offsets for video calls. initListeners then
 * wires the drag, click and double-tap handlers, which all receive this view. setViewVisibility
 * attaches or detaches the view. Attaching registers for call-session events and the incoming-call
 * subscription, and detaching releases them. The full-screen toggle and configuration changes
 * resize it through applyWindowSize.
 */
package com.dormeren.smartms.ui.view.videostreaming;

import app.util.ViewHelper;
import app.util.WindowInsetsHelper;
import app.util.WindowLockUtil;
import app.util.PermissionUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import com.dormeren.smartms.lib.core.network.voip.STWSurfaceView;

import app.util.KeyguardDismissLogger;

import logging.LogHelper;

import text.StringFormatter;

import gesture.PreviewGestureListener;

import listener.IncomingCallListener;

import videostreaming2.FloatingPreviewClickListener;
import videostreaming2.FloatingPreviewDragListener;
import videostreaming2.SwitchCameraClickListener;
import videostreaming2.FloatingPreviewSessionListener;
import videostreaming2.SurfaceCallback;

/**
 * The preview and its controls come from floating_preview_cameralayout, inflated into this
 * RelativeLayout. The layout params for the host window are kept in windowParams.
 */
public class FloatingCameraPreview extends RelativeLayout {

    public static final int NO_FLAGS = 0;
    public WindowManager windowManager;
    @Nullable
    public FrameLayout parentLayout;
    /**
     * Surface the camera frames are drawn on; showView passes it to the SurfaceCallback.
     */
    public STWSurfaceView previewSurface;
    /**
     * Size and offset of the preview. In the overlay case they go to WindowManager; with a parent
     * layout only width and height are used.
     */
    public WindowManager.LayoutParams windowParams;
    public GestureDetector doubleTapGestureDetector;
    public AppCompatImageButton fullScreenButton;
    public AppCompatImageButton closeButton;
    public AppCompatImageButton overlayButton;
    public FrameLayout switchCameraContainer;
    /**
     * Built in initListeners and subscribed to "incoming.call.received" in registerSessionEvents.
     */
    public IncomingCallListener incomingCallListener;
    public FloatingPreviewSessionListener sessionEventListener;
    @Nullable
    public String sessionId;
    /**
     * True while sessionEventListener is registered with STWCallManager. registerSessionEvents and
     * onDetachedFromWindow use it so the listener is not registered twice.
     */
    public boolean sessionRegistered;
    /**
     * Set by showView after the view is added to its host and cleared by removeView. It keeps
     * addView and removeView from running twice.
     */
    public boolean viewAttached = false;
    public boolean viewVisible = false;
    /**
     * Holds the display width and the available height from computeAvailableHeight, not the raw
     * display height. It is refreshed in onConfigurationChanged.
     */
    public final Point screenSize = new Point();
    @Nullable
    public Disposable incomingCallSubscription;
    public final boolean isVideoCall;
    public final boolean hasSwitchCamera;

    public FloatingCameraPreview(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Overlay-window constructor. It uses the application context, so the view is not bound to an
     * activity. initViews must run before initListeners, because the listeners are set on the
     * inflated buttons. Session events are registered here already, so the later
     * onAttachedToWindow skips registration.
     */
    public FloatingCameraPreview(@NonNull String sessionId, boolean isVideoCall, boolean hasSwitchCamera) {
        super(com.dormeren.smartms.MainApplication.getContext());
        this.sessionId = sessionId;
        this.isVideoCall = isVideoCall;
        this.hasSwitchCamera = hasSwitchCamera;
        initViews(getContext());

        // The switch-camera control is shown only when it is requested and the device reports more
        // than one camera. Otherwise it stays INVISIBLE and keeps its layout space.
        if (!this.hasSwitchCamera || Camera.getNumberOfCameras() <= 1) {
            switchCameraContainer.setVisibility(View.INVISIBLE);
        } else {
            switchCameraContainer.setVisibility(View.VISIBLE);
        }
        initListeners();
        registerSessionEvents(sessionId);
    }

    /* uses the given layout as parent of the preview instead of an overlay window */
    @SuppressLint("ClickableViewAccessibility")
    public FloatingCameraPreview(@NonNull FrameLayout parentLayout) {
        super(com.dormeren.smartms.MainApplication.getContext());
        isVideoCall = false;
        hasSwitchCamera = false;
        this.parentLayout = parentLayout;
        initViews(getContext());
        initListeners();
        if (hasSwitchCamera && Camera.getNumberOfCameras() > 1) {
            switchCameraContainer.setVisibility(View.VISIBLE);
        } else {
            switchCameraContainer.setVisibility(View.INVISIBLE);
        }
    }

    public FloatingCameraPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets only the two final flags; no layout is inflated and no listener is set here.
     */
    public FloatingCameraPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.isVideoCall = false;
        this.hasSwitchCamera = false;
    }

    /**
     * Returns the display height minus the system bars. From API 35 on, the top and bottom bar
     * insets are taken off in both orientations. Below API 35, portrait keeps the full height and
     * landscape removes only the top inset. Example on API 35 with dimY 2400, top 80 and bottom
     * 48: 2400 - 80 - 48 = 2272.
     */
    public static int computeAvailableHeight(Context context, int orientation, int dimY) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? dimY - WindowInsetsHelper.getSystemBarInsets(context).top - WindowInsetsHelper.getSystemBarInsets(context).bottom : dimY;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? dimY - WindowInsetsHelper.getSystemBarInsets(context).top - WindowInsetsHelper.getSystemBarInsets(context).bottom : dimY - WindowInsetsHelper.getSystemBarInsets(context).top;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initListeners() {
        // The double-tap detector is stored and exposed through getDoubleTapGestureDetector, so
        // the touch handling can feed events to it.
        doubleTapGestureDetector = new GestureDetector(getContext(), new PreviewGestureListener(this, 8));
        fullScreenButton.setOnClickListener(new FloatingPreviewClickListener(this, 0));
        closeButton.setOnClickListener(new FloatingPreviewClickListener(this, 1));
        // Dragging is handled by a touch listener on the whole view, which moves the window
        // through the getters below.
        setOnTouchListener(new FloatingPreviewDragListener(this));

        SwitchCameraClickListener switchCameraListener = new SwitchCameraClickListener(this);
        switchCameraContainer.setOnClickListener(switchCameraListener);
        incomingCallListener = new IncomingCallListener(this, 11);
        // Created here so that registerSessionEvents and onDetachedFromWindow register and
        // unregister the same instance.
        sessionEventListener = new FloatingPreviewSessionListener(this);
    }

    public final void initViews(Context context) {
        windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        inflate(context, R.layout.floating_preview_cameralayout, this);
        previewSurface = findViewById(R.id.camera_preview);
        closeButton = findViewById(R.id.close);
        overlayButton = findViewById(R.id.mWebRtcOverlayBtn);
        switchCameraContainer = findViewById(R.id.mSwitchCameraButtonContainer);
        fullScreenButton = findViewById(R.id.fullscreen);
        // The raw display size is read first. Its y value is then replaced by the available
        // height, so all later sizes exclude the system bars.
        Display display = windowManager.getDefaultDisplay();
        display.getSize(screenSize);
        int dimY = computeAvailableHeight(context, getResources().getConfiguration().orientation, screenSize.y);
        screenSize.y = dimY;
        // Default window is a third of each dimension. For example, 1080 x 2272 gives 360 x 757,
        // with no offset.
        int windowSizeX = screenSize.x / 3;
        int windowSizeY = dimY / 3;
        int windowPositionX = 0;
        int windowPositionY = 0;

        // init view size and position for video call
        if (isVideoCall) {
            closeButton.setVisibility(View.GONE);
            fullScreenButton.setVisibility(View.GONE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                windowSizeX = screenSize.x / 4;
                windowSizeY = screenSize.y / 4;
                int margin = ViewHelper.dpToPx(context, 20.0);
                windowPositionX = (screenSize.x - windowSizeX) / 2 - margin;
                windowPositionY = windowSizeY;
            } else {
                windowSizeX = screenSize.x / 4;
                windowSizeY = screenSize.y / 4;
                int margin = ViewHelper.dpToPx(context, 20.0);
                windowPositionX = (screenSize.x - windowSizeX) / 2 - margin;
                // Portrait offset example with screen 1080 x 2272: the window is 270 x 568. x =
                // (1080 - 270) / 2 - m = 405 - m, and y = (568 - 2272) / 2 + p = -852 + p, where m
                // and p are 20 dp and 75 dp in pixels.
                windowPositionY = (windowSizeY - screenSize.y) / 2 + ViewHelper.dpToPx(context, 75.0);
            }
        }
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // versions use TYPE_SYSTEM_ALERT. FLAG_NOT_FOCUSABLE leaves key input with the app
        // underneath. FLAG_NOT_TOUCH_MODAL sends touches outside the preview to the windows behind
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParams = new WindowManager.LayoutParams(windowSizeX, windowSizeY, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSPARENT);
        } else {
            windowParams = new WindowManager.LayoutParams(windowSizeX, windowSizeY, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSPARENT);
        }
        windowParams.x = windowPositionX;
        windowParams.y = windowPositionY;
        // let the current activity show over the lock screen
        Activity activity = com.dormeren.smartms.MainApplication.getInstance().getCurrentActivity();
        // When no activity is current, the lock-screen handling is skipped and only the window
        // params are set.
        if (null != activity) {
            STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            logger.i(Pair.create("ViewUtilImpl", "displayViewWhenScreenLocked"), "CUSTOM_VIEW", " the view is related to the activity : " + activity);
            boolean isScreenOn = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).isInteractive();
            LogHelper.logValue("isScreenOn = ", isScreenOn, logger, Pair.create("ViewUtilImpl", "displayViewWhenScreenLocked"), "CUSTOM_VIEW");
            // From O_MR1 on, the activity-level helpers replace the window flags used below. The
            // keyguard is asked to dismiss only when the screen was not interactive at this point.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                WindowLockUtil.showOverLockScreen(activity);
                WindowLockUtil.turnScreenOn(activity);
                if (!isScreenOn) {
                    ((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).requestDismissKeyguard(activity, new KeyguardDismissLogger());
                }
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Synchronized so that a show and a remove cannot interleave on the attached flags. Only
     * VISIBLE and INVISIBLE are acted on; GONE or any other value does nothing.
     */
    public synchronized void setViewVisibility(int v, SurfaceCallback callback) {
        switch (v) {
            case View.VISIBLE:
                showView(callback);
                break;
            case View.INVISIBLE:
                removeView();
                break;
        }
    }

    public final void showView(SurfaceCallback callback) {
        // Request code 624 is passed along with the current activity. If permission is not
        // granted, showView does nothing at all: no attach and no callback.
        Pair<Boolean, ?> permissionStatusAndIntent = PermissionUtil.checkAndRequestOverlayPermission2(com.dormeren.smartms.MainApplication.getInstance().getCurrentActivity(), 624);
        String tag = "FloatingCameraPreview";
        String methodName = "showView";
        STWLoggerHelper.LOGGER.d(Pair.create(tag, methodName), "APPLICATION", "showOverlayPermissionDialog : isPermissionEnabled = " + permissionStatusAndIntent.first);
        if (permissionStatusAndIntent.first) {
            StringFormatter.appendAndLog(new StringBuilder(" View Attached  :").append(viewAttached).append(" View Visible :"), viewVisible, STWLoggerHelper.LOGGER, Pair.create(tag, methodName), "VIDEO_STREAMING");
            // Adds the view to its host at most once. parentLayout gets a FrameLayout.LayoutParams
            // with the window's width and height; otherwise the overlay window params are used as
            // they are.
            if (!viewAttached) {
                setVisibility(View.VISIBLE);
                if (parentLayout != null) {
                    parentLayout.addView(this, new FrameLayout.LayoutParams(windowParams.width, windowParams.height));
                } else {
                    windowManager.addView(this, windowParams);
                }
                viewAttached = true;
                viewVisible = true;
            }
            // The callback runs on every successful showView, including when the view was already
            // attached, so the caller can attach the camera output to the surface again.
            if (null != callback) {
                callback.onSurfaceReady(previewSurface);
            }
            if (!viewVisible) {
                setVisibility(View.VISIBLE);
                viewVisible = true;
            }
            // Called after attaching so the button layout matches the current full-screen state.
            updateSwitchButtonLayoutParams();
        }
    }

    /**
     * Removes the view from the same host it was added to, depending on parentLayout. Detaching
     * causes onDetachedFromWindow, which unregisters the session events.
     */
    public final void removeView() {
        StringFormatter.appendAndLog(new StringBuilder(" View Attached  :").append(viewAttached).append(" View Visible :"), viewVisible, STWLoggerHelper.LOGGER, Pair.create("FloatingCameraPreview", "removeView"), "VIDEO_STREAMING");
        if (viewAttached) {
            if (parentLayout != null) {
                parentLayout.removeView(this);
            } else {
                windowManager.removeView(this);
            }
            viewAttached = false;
            viewVisible = false;
        }
    }

    /**
     * Chooses bottom-centred layout params for overlayButton. With full screen selected it gets a
     * fixed size from dimension resources; otherwise it wraps its content with a smaller bottom
     * margin. Nothing changes while the switch-camera container is not VISIBLE.
     */
    public final void updateSwitchButtonLayoutParams() {
        if (switchCameraContainer.getVisibility() != View.VISIBLE) {
            STWLoggerHelper.LOGGER.d(Pair.create("FloatingCameraPreview", "updateSwitchButtonLayoutParams"), "VOIP|VOIP_VideoCall", "ignore mSwitchCameraButton is not visible");
            return;
        }

        FrameLayout.LayoutParams layoutParams;
        if (fullScreenButton.isSelected()) {
            float width = getResources().getDimension(R.dimen.webrtc_full_screen_switch_camera_size);
            float height = getResources().getDimension(2131166305);
            float leftMargin = getResources().getDimension(R.dimen.webrtc_full_screen_switch_camera_margin);
            layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
            layoutParams.bottomMargin = (int) leftMargin;
        } else {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.webrtc_no_full_screen_switch_camera_margin);
        }
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        overlayButton.setLayoutParams(layoutParams);
    }

    @Override
    public final void onAttachedToWindow() {
        STWLoggerHelper.LOGGER.d(Pair.create("FloatingCameraPreview", "onAttachedToWindow"), "VOIP|VOIP_VideoCall", "onAttachedToWindow");
        super.onAttachedToWindow();
        // Registers when the view is added again after a detach, or for the parent-layout
        // constructor, which never registered.
        if (!sessionRegistered) {
            String sessionId = this.sessionId;
            registerSessionEvents(sessionId);
            STWLoggerHelper.LOGGER.d(Pair.create("FloatingCameraPreview", "registerSessionEvents"), "VOIP|VOIP_Walkie_Talkie", "Register SessionID:" + sessionId);
        }
    }

    /**
     * The listener and subscription are always replaced as a pair. If a registration exists, it is
     * unregistered and the old subscription disposed first, so calling this twice does not leave
     * two live registrations.
     */
    public final void registerSessionEvents(@Nullable String sessionId) {
        STWLoggerHelper.LOGGER.d(Pair.create("FloatingCameraPreview", "registerSessionEvents"), "VOIP", "register for voip events");
        if (sessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionEvents(null, sessionEventListener, null, null);
            Disposable disposable = incomingCallSubscription;
            if (disposable != null) {
                disposable.dispose();
                incomingCallSubscription = null;
            }
        }

        STWCallManager.getInstance().registerForSessionEvents(null, sessionEventListener, null, null, sessionId);
        incomingCallSubscription = STWCallApi.INSTANCE.subscribeFor(new String[]{"incoming.call.received"}, incomingCallListener);

        sessionRegistered = true;
    }

    @Override
    public final void onDetachedFromWindow() {
        STWLoggerHelper.LOGGER.d(Pair.create("FloatingCameraPreview", "onDetachedFromWindow"), "VOIP|VOIP_VideoCall", "onDetachedFromWindow");
        String methodName = "unregisterSessionEvents";
        STWLoggerHelper.LOGGER.d(Pair.create("FloatingCameraPreview", methodName), "VOIP|VOIP_Walkie_Talkie", "unregister for voip events");

        // Mirrors registerSessionEvents by unregistering the same listener instance and disposing
        // the subscription. The flag is cleared so a later attach registers again.
        if (sessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionEvents(null, sessionEventListener, null, null);
            Disposable disposable = incomingCallSubscription;
            if (disposable != null) {
                disposable.dispose();
                incomingCallSubscription = null;
            }
            sessionRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Size is recomputed from the new display size and orientation. In full-screen mode the
        // window takes the whole available area; otherwise it takes a quarter for video calls or a
        // third. For example, a landscape 2400 x 1000 available area gives 800 x 333 for a
        // non-video preview.
        Display display = windowManager.getDefaultDisplay();
        display.getSize(screenSize);
        int orientation = newConfig.orientation;
        int currentDimY = screenSize.y;
        screenSize.y = computeAvailableHeight(getContext(), orientation, currentDimY);

        int width = screenSize.x;
        int height = screenSize.y;

        if (!fullScreenButton.isSelected()) {
            if (isVideoCall) {
                // video call: quarter-size window without close and full-screen buttons
                closeButton.setVisibility(View.GONE);
                fullScreenButton.setVisibility(View.GONE);
                width = width / 4;
                height = height / 4;
            } else {
                width = width / 3;
                height = height / 3;
            }
        }

        windowParams.width = width;
        windowParams.height = height;
        // The new size goes to parentLayout when the view was added there, otherwise to the
        // window manager.
        applyWindowSize();
    }

    public String getCurrentSessionId() {
        return sessionId;
    }

    /**
     * Works on a view already added to its host. getLayoutParams comes from parentLayout, and
     * updateViewLayout from the view's WindowManager registration.
     */
    private void applyWindowSize() {
        if (parentLayout != null) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = windowParams.width;
            lp.height = windowParams.height;
            setLayoutParams(lp);
        } else {
            windowManager.updateViewLayout(FloatingCameraPreview.this, windowParams);
        }
    }

    /**
     * Toggles between the whole available area and a third of it. With 1080 x 2272 this gives 1080
     * x 2272, then back to 360 x 757. The selected state of fullScreenButton is the only record of
     * the mode; onConfigurationChanged and updateSwitchButtonLayoutParams read it too.
     */
    public final void onFullscreenClicked() {
        if (isVideoCall) {
            // Do not enable full-screen for video call
            STWLoggerHelper.LOGGER.d(Pair.create("FloatingCameraPreview", "onFullscreenClicked"), "VOIP|VOIP_VideoCall", "ignore full screen VideoCall mode");
            return;
        }

        if (!fullScreenButton.isSelected()) {
            windowParams.width = screenSize.x;
            windowParams.height = screenSize.y;
        } else {
            windowParams.width = screenSize.x / 3;
            windowParams.height = screenSize.y / 3;
        }
        // The selected state is flipped before updateSwitchButtonLayoutParams, which reads it to
        // pick the full-screen button size.
        fullScreenButton.setSelected(!fullScreenButton.isSelected());
        applyWindowSize();
        updateSwitchButtonLayoutParams();
    }

    public GestureDetector getDoubleTapGestureDetector() {
        return this.doubleTapGestureDetector;
    }

    public AppCompatImageButton getFullScreenButton() {
        return this.fullScreenButton;
    }

    public STWSurfaceView getPreviewDisplay() {
        return this.previewSurface;
    }

    public Point getScreenSize() {
        return this.screenSize;
    }

    public WindowManager getWindowManager() {
        return this.windowManager;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return this.windowParams;
    }

    /**
     * Returns parentLayout, which is null when the preview lives in an overlay window.
     */
    public View getmRootView() {
        return this.parentLayout;
    }

}
