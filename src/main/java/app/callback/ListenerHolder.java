/*
 * Wraps one object in the public value field and answers many unrelated callback interfaces by
 * casting that object to whatever type each method needs. The camera preview, menu, window-inset,
 * typeface, URL, cipher, geocoder and camera-session callbacks each read or change only that
 * object and then delegate to it. The QR path starts at decodeWithFallback: it checks the matrix
 * size, runs decodeMatrix, and retries once on a mirrored matrix. decodeMatrix unmasks the matrix,
 * reads codewords, de-interleaves and error-corrects the blocks through the value, which must be a
 * TaskExecutor such as initWithIndex(3) builds, then parses the segments. The only shared state is
 * value, so it must hold the right type before any callback runs.
 */
package app.callback;

import app.dispatch3.Cancelable;

import com.google.android.material.internal.ViewUtils;
import pellanor.TypefaceHolder;

import app.util4.AbstractWidget;
import app.util4.CameraError;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;

import app.dispatch7.ActiveRequest;
import app.dispatch7.CameraHandle;
import app.dispatch7.CaptureSession;
import app.dispatch7.ConfigOption;
import app.dispatch7.ConfigSnapshot;
import app.dispatch7.ConfigSource;
import app.dispatch7.DispatchRunnable;
import app.dispatch7.MutableConfig;
import app.dispatch7.RequestHolder;
import app.dispatch7.SessionStateCallback;

import decode.BitReader;
import decode.DecodeController;

import androidx.core.view.WindowInsetsCompat;

import com.google.gson.internal.ObjectConstructor;

import qrblocks.DecodedBitmap;
import qrdata.AppLogger;
import qrparse.PositiveSecurityManager;
import executors.ReleaseCallback;
import crypto.EngineProvider;
import crypto.SizedStorage;
import androidx.viewbinding.ViewBinding;
import context.ContextPermissions;
import database.DatabaseProvider;
import camera.CameraController;
import camera.StringFormatter;
import app.media.PoolCounter;
import app.media.StringUtil;
import utils.EmergencyCallUtils;
import app.giphy.util.ContactsUpdater;
import app.util7.SensorAvailability;
import app.download.UrlProvider;
import app.template.download.TaskExecutor;
import app.attachment.download.TemplatePreviewUrlSource;
import app.common.ProgressParamsHolder;
import math.galois.GaloisField;
import geometry.BitMatrix;
import geometry.CharsetEntry;
import geometry.DecoderResult;
import geometry.TextCharsets;
import qrcode.FormatInfo;
import qrcode.MaskPattern;
import qrcode.MirrorMetadata;
import qrcode.QrVersion;
import qrcode.SegmentDecoder;
import qrcode.SegmentMode;
import videostreaming2.ShowFloatingDisplayRunnable;
import videostreaming2.SurfaceCallback;
import com.google.android.material.resources.CancelableFontCallback;
import results.ValueCallback;
import status.StatusCallback;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import appcompat.PanelState;
import appcompat.WindowDelegate;
import androidx.camera.core.impl.utils.futures.FutureCallback;
import preview.AlternatePreviewImplementation;
import preview.DefaultPreviewImplementation;
import preview.PreviewStreamObserver;
import preview.PreviewViewImplementation;
import tasks.IndexedRunnable;
import quirks.CaptureQuirk;
import workarounds.QuirkHolder;
import options.TargetOptions;
import config.DataScope;
import config.DataScopes;

import android.animation.Animator;
import android.graphics.Typeface;
import android.hardware.camera2.CameraAccessException;
import android.util.Pair;
import android.view.View;
import android.view.Window;

import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomappbar.BottomAppBar;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonIOException;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;
import com.dormeren.smartms.lib.core.network.voip.STWSurfaceView;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.map.ISearchLocation;
import com.dormeren.smartms.ui.view.ConfirmationCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.NoSuchPaddingException;

import net.gotev.uploadservice.http.CallbackUrlSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single object and exposes it through many callback interfaces.
 */
public final class ListenerHolder implements CancelableFontCallback.ApplyFont, DispatchRunnable, ValueCallback, ObjectConstructor, CallbackUrlSource, StatusCallback, Preview.SurfaceProvider, MenuPresenter.Callback, ViewUtils.OnApplyWindowInsetsListener, UrlProvider, EngineProvider, FutureCallback, ViewBinding, SurfaceCallback {

    public static ListenerHolder instance;

    /**
     * The single object every callback works on; each method casts it to its own expected type, so
     * calling a method whose type does not match what was stored ends in a ClassCastException.
     */
    public Object value;

    public ListenerHolder(Object value) {
        this.value = value;
    }

    /**
     * Stores the config and then enforces and fills in its target class and target name options,
     * as initWithTracker describes.
     */
    public ListenerHolder(MutableConfig tracker) {
        initWithTracker(tracker);
    }

    /**
     * Index 3 gives a TaskExecutor for QR error correction and 14 an empty concurrent queue; any
     * other index builds a fresh MutableConfig and runs the tracker setup on it.
     */
    public ListenerHolder(int index) {
        initWithIndex(index);
    }

    /**
     * Picks the stored object out of the params by type: index 7 takes the CaptureQuirk instance,
     * and any other index takes the content of a QuirkHolder, or null when the params hold none.
     */
    public ListenerHolder(ProgressParamsHolder params, int index) {
        switch (index) {
            case 7:
                value = (CaptureQuirk) params.findInstanceOf(CaptureQuirk.class);
                return;
            default:
                QuirkHolder stateResolver = (QuirkHolder) params.findInstanceOf(QuirkHolder.class);
                if (stateResolver == null) {
                    value = null;
                } else {
                    value = stateResolver.content;
                }
                return;
        }
    }

    /**
     * Leaves value null, so it must be assigned before any callback method runs.
     */
    public ListenerHolder() {

    }

    private void initWithIndex(int index) {
        switch (index) {
            case 3:
                // This executor later runs in decodeMatrix, which hands it each block's codewords
                // for correctCodewords-style repair through correctErrors.
                value = new TaskExecutor(GaloisField.FIELD_285);
                return;
            case 14:
                value = new ConcurrentLinkedQueue<>();
                return;
            default:
                initWithTracker(MutableConfig.create());
        }
    }

    /**
     * Accepts the config only when its target class option is unset or already AbstractWidget,
     * then writes AbstractWidget there and adds a unique target name when none exists.
     */
    private void initWithTracker(MutableConfig tracker) {
        value = tracker;

        ConfigOption targetClassOption = TargetOptions.targetClassOption;
        Object targetName = null;
        Object targetClass = null;
        // retrieve throws IllegalArgumentException for an absent option, so an absent option is
        // treated the same as a null one.
        try {
            targetClass = tracker.retrieve(targetClassOption);
        } catch (IllegalArgumentException e) {
            // option not set
        }
        Class<?> configuredClass = (Class<?>) targetClass;
        // Any other configured class is rejected before the config is changed, so a failed check
        // leaves the option as it was.
        if (configuredClass != null && !configuredClass.equals(AbstractWidget.class)) {
            throw new IllegalArgumentException(
                    "Invalid target class configuration for " +
                            this + ": " + configuredClass);
        }

        MutableConfig config = (MutableConfig) value;
        // Written even when already present, so the class option is always AbstractWidget once the
        // constructor finishes.
        config.insert(TargetOptions.targetClassOption,
                AbstractWidget.class);
        try {
            targetName = config.retrieve(TargetOptions.targetNameOption);
        } catch (IllegalArgumentException e) {
            // option not set
        }

        // A name the caller has already set is kept; only a missing one is generated.
        if (targetName == null) {
            // The random UUID suffix keeps names unique across holders, giving the canonical class
            // name, a dash and 36 UUID characters.
            String id = AbstractWidget.class.getCanonicalName() + "-" + UUID.randomUUID();
            config.insert(TargetOptions.targetNameOption, id);
        }
    }

    /**
     * The value must be a PreviewView; the whole setup runs on the main thread, picks or reuses a
     * preview implementation, and wires a stream observer to the camera state before handing over
     * the surface request.
     */
    @Override
    public void onSurfaceRequested(SurfaceRequest print) {

        boolean onMainThread = DatabaseProvider.isMainThread();
        final PreviewView previewView = (PreviewView) value;
        // Off the main thread the same request is reposted to the view's main executor and this
        // call returns, so the body below only ever runs on the main thread.
        if (!onMainThread) {
            ContextPermissions
                    .getMainExecutor(previewView.getContext())
                    .execute(new IndexedRunnable(2, this, print));
            return;
        }

        EmergencyCallUtils.truncateTag("PreviewView");
        final CameraHandle cameraInfo = print.camera;
        previewView.h = cameraInfo.getCameraInfo();
        // The state listener is registered on the main executor, so its callbacks reach the view
        // on the same thread as this setup.
        print.setStateListener(ContextPermissions.getMainExecutor(previewView.getContext()),
                new Cancelable(this, cameraInfo, 9, print));

        PreviewViewImplementation oldPreviewView = previewView.b;
        // The current implementation is kept only when it is already a
        // DefaultPreviewImplementation and the static check on the request and field a is false;
        // otherwise a new one replaces it.
        if (!(oldPreviewView instanceof DefaultPreviewImplementation) || PreviewView
                .b(print, previewView.a)) {
            PreviewViewImplementation implementation;
            // When that check holds, an AlternatePreviewImplementation is built with its released
            // flag cleared and an empty completer reference, so it starts with no pending
            // completion.
            if (PreviewView.b(print, previewView.a)) {
                AlternatePreviewImplementation alternate = new AlternatePreviewImplementation(previewView, previewView.c);
                implementation = alternate;
                alternate.released = false;
                alternate.completerRef = new AtomicReference<>();
            } else {
                implementation = new DefaultPreviewImplementation(previewView, previewView.c);
            }
            previewView.b = implementation;
        }

        // The observer is built after the implementation is settled, because it takes the
        // implementation now stored in field b.
        final PreviewStreamObserver previewTransformation = new PreviewStreamObserver(
                cameraInfo.getCameraInfo(),
                previewView.e,
                previewView.b);
        previewView.f.set(previewTransformation);
        // Camera state changes reach the observer on the main executor, matching the thread used
        // for the rest of this setup.
        cameraInfo.getStateObservable().addObserver(ContextPermissions.getMainExecutor(previewView.getContext()),
                previewTransformation);
        // The request goes to the implementation last, after the observer is registered, so state
        // updates for this stream already have a receiver.
        previewView.b.onSurfaceRequested(
                print,
                new Cancelable(this, previewTransformation, 10, cameraInfo));
    }

    @Override
    public String getUrl() {

        // Builds the status URL from the shared base URL and the template id held by the
        // TemplatePreviewUrlSource in value.
        final TemplatePreviewUrlSource urlSource = (TemplatePreviewUrlSource) value;
        String templateId = urlSource.templateId;
        StringBuffer bufferURL = ContactsUpdater.getBaseUrl();
        // With no base URL configured there is nothing to build, so null is returned instead of a
        // relative path.
        if (bufferURL == null) {
            return null;
        }

        // For template id t1 the result is the base followed by /connection_status/t1.
        bufferURL.append("/connection_status");
        bufferURL.append("/");
        bufferURL.append(templateId);

        return bufferURL.toString();
    }

    @Override
    public ConfigSource getDelegateSource() {
        return (MutableConfig) value;
    }

    @Override
    public RequestHolder getRequestHolder() {
        final MutableConfig model = (MutableConfig) value;
        // The holder wraps a snapshot taken from the config now, so later inserts into the config
        // do not reach this call's result through the snapshot step itself.
        return new RequestHolder(ConfigSnapshot.from(model));
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {

        // Only the root menu is reported; submenus of it pass through and still return true.
        if (subMenu == subMenu.getRootMenu()) {
            final WindowDelegate windowState = (WindowDelegate) value;

            // The window callback is told only when an action bar is present, a callback exists
            // and the delegate is not destroyed.
            if (windowState.hasActionBar) {
                Window.Callback cb = windowState.window.getCallback();
                if (cb != null && !windowState.destroyed) {
                    cb.onMenuOpened(108,
                            subMenu);
                }
            }
        }
        // Returns true in every case, including when nothing is reported.
        return true;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu,
                                   boolean allMenusAreClosing) {
        // A submenu is matched to its panel through the root menu, since the panels hold root
        // menus.
        final MenuBuilder currentMenu = menu.getRootMenu();
        final boolean targetMenuIsSubmenu = currentMenu != menu;
        final MenuBuilder panelMenu =
                targetMenuIsSubmenu ? currentMenu : menu;
        final WindowDelegate windowState = (WindowDelegate) value;
        PanelState[] panels = windowState.panels;
        int panelCount = panels != null ? panels.length : 0;
        PanelState panel = null;
        // Linear search over the panels for the one whose menu is the same instance; a null panels
        // array counts as zero panels.
        for (int i = 0; i < panelCount; i++) {
            PanelState menuRef = panels[i];
            if (menuRef != null && (menuRef.menu == panelMenu)) {
                panel = menuRef;
                break;
            }
        }
        // When no panel owns the menu, nothing is closed.
        if (panel != null) {
            // Closing a submenu first reports the panel closed with the root menu, then closes the
            // whole panel with the flag set to true.
            if (targetMenuIsSubmenu) {
                windowState.callOnPanelClosed(panel.featureId, panel, currentMenu);
                windowState.closePanel(panel, true);
            } else {
                // Closing the root menu passes the caller's allMenusAreClosing flag straight
                // through.
                windowState.closePanel(panel, allMenusAreClosing);
            }
        }
    }

    /**
     * The value must be a BottomAppBar; each inset side is recorded only under its own flag, and
     * the layout is redone only when the left or right inset really changed.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
        BottomAppBar bottomAppBar = (BottomAppBar) value;
        if (bottomAppBar.x1) {
            bottomAppBar.E1 = insets.getSystemWindowInsetBottom();
        }
        // A side whose flag is off never counts as changed, so a bottom-only change never triggers
        // the redo below.
        boolean leftInsetChanged = false;
        boolean rightInsetChanged = false;
        if (bottomAppBar.y1) {
            // The change is measured against the stored value before it is overwritten; for
            // example, stored G1 of 0 and a new left inset of 24 marks a change.
            leftInsetChanged = bottomAppBar.G1 != insets.getSystemWindowInsetLeft();
            bottomAppBar.G1 = insets.getSystemWindowInsetLeft();
        }
        if (bottomAppBar.z1) {
            rightInsetChanged = bottomAppBar.F1 != insets.getSystemWindowInsetRight();
            bottomAppBar.F1 = insets.getSystemWindowInsetRight();
        }
        if (leftInsetChanged || rightInsetChanged) {
            Animator attachAnimator = bottomAppBar.o1;
            if (attachAnimator != null) {
                attachAnimator.cancel();
            }
            Animator modeAnimator = bottomAppBar.n1;
            if (modeAnimator != null) {
                modeAnimator.cancel();
            }
            bottomAppBar.J();
            bottomAppBar.I();
        }
        // The insets are returned unchanged, so views after this one still receive them in full.
        return insets;
    }

    public void sendPendingMessage() {
        // The value must be a DecodeController; holding its lock keeps the running check and the
        // send together for other code that synchronizes on the same lock.
        synchronized (((DecodeController) value).lock) {
            DecodeController controller = (DecodeController) value;
            // When the controller is not running, no message is sent.
            if (controller.running) {
                controller.handler.obtainMessage(2131364973).sendToTarget();
            }
        }
    }

    @Override
    public void onSurfaceReady(STWSurfaceView stwSurfaceView) {
        final ShowFloatingDisplayRunnable doOnStartRecording = (ShowFloatingDisplayRunnable) value;
        // The value must be a ShowFloatingDisplayRunnable; the ready surface's preview display is
        // handed to its call object.
        doOnStartRecording.call.setPreviewDisplay(doOnStartRecording.preview.surface.getPreviewDisplay());
    }

    @Override
    public Object getCipher(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // The named providers are tried in this order, and any that is not installed is skipped.
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL"};
        List<Provider> providers = new ArrayList<>();
        for (String providerName : providerNames) {
            Provider provider = Security.getProvider(providerName);
            if (provider != null) {
                providers.add(provider);
            }
        }
        Exception exception = null;
        final SizedStorage core = (SizedStorage) value;
        // The first provider that produces an instance wins; a failure only moves on to the next
        // provider, and the first exception is kept in exception.
        for (Provider provider : providers) {
            try {
                return core.createInstance(algorithm, provider);
            } catch (Exception e) {
                if (exception == null) {
                    exception = e;
                }
            }
        }

        // When every named provider is missing or fails, the instance is requested with a null
        // provider and any exception from that call reaches the caller.
        return core.createInstance(algorithm, null);
    }

    @Override
    public void onSuccess() {
        ((ConfirmationCallback) value).onConfirmed(true);
    }

    @Override
    public void onError() {
        ((ConfirmationCallback) value).onConfirmed(false);
    }

    @Override
    public void parseGeocoderResult(Object response) {
        // The response must be a String; a blank string leaves the result map null, and the search
        // location still receives that null.
        String jsonOSMLocation = (String) response;
        HashMap<String, String> geocoderResult = null;
        if (!StringUtil.isBlank(jsonOSMLocation)) {
            try {
                JSONObject json = new JSONObject(jsonOSMLocation);
                // The map is created only after the JSON parses, so a JSONException from the
                // constructor leaves it null for the callback.
                geocoderResult = new HashMap<>();
                geocoderResult.put("ADDRESS_FIELD", json.optString("display_name"));
                String zipCode = null;
                String town = null;
                String countryCode = null;
                JSONObject address = json.optJSONObject("address");
                // optString returns an empty string for a missing key, but a missing address
                // object leaves the zip, city and country entries mapped to null.
                if (address != null) {
                    zipCode = address.optString("postcode");
                    town = address.optString("town");
                    countryCode = address.optString("country");
                }

                geocoderResult.put("ZIP_CODE_FIELD", zipCode);
                geocoderResult.put("CITY_FIELD", town);
                geocoderResult.put("COUNTRY_FIELD", countryCode);
            } catch (JSONException e) {
                Logger.e(Pair.create("OSMLocationParser", "parseOSMGeocoderCountryCode"),
                        e, "GEOCODING", "Error when parsing OSM geocoder result json");
            }
        }
        // Only a non-null search location gets the callback, and it runs both on success and after
        // a parse error.
        final ISearchLocation searchLocation = (ISearchLocation) value;
        if (searchLocation != null) {
            searchLocation.onComplete(geocoderResult);
        }
    }

    @Override
    public View getRoot() {
        // The value must be the layout that serves as this binding's root view.
        return (ConstraintLayout) value;
    }

    @Override
    public void apply(Typeface typeface) {
        final TypefaceHolder lotHelper = (TypefaceHolder) value;
        // The holder is refreshed with false only when updateTypeface reports a change, so setting
        // the same typeface again does no refresh.
        if (lotHelper.updateTypeface(typeface)) {
            lotHelper.refreshState(false);
        }
    }

    @Override
    public Object construct() {
        Type elementType = (Type) value;
        // The value must be the generic type of the EnumSet; a raw EnumSet type is rejected.
        if (!(elementType instanceof ParameterizedType)) {
            throw new JsonIOException("Invalid EnumSet type: " + elementType.toString());
        }
        Type actualType = ((ParameterizedType) elementType).getActualTypeArguments()[0];
        // For EnumSet<Color> the first type argument is Color.class, which passes; a type variable
        // or wildcard fails here.
        if (!(actualType instanceof Class)) {
            throw new JsonIOException("Invalid EnumSet type: " + elementType.toString());
        }
        // Returns a new empty set of that enum type, which the caller then fills.
        return EnumSet.noneOf((Class) actualType);
    }

    @Override
    public void onSuccess(Object result) {
        final CameraController camera2CameraImpl = (CameraController) value;
        // The move to state 5 happens only when the session config status is 2 and the controller
        // is in state 4; any other combination leaves the state alone.
        if (camera2CameraImpl.sessionConfig.status == 2 && camera2CameraImpl.internalState == 4) {
            ((CameraController) value).transitionTo(5);
        }
    }

    @Override
    public void onFailure(Throwable th) {

        // A closed surface is passed to the session that owns it instead of failing the camera,
        // and the method returns before the generic error handling.
        if (th instanceof DeferrableSurface.SurfaceClosedException) {
            final CameraController camera2CameraImpl = (CameraController) value;
            DeferrableSurface.SurfaceClosedException closedException = (DeferrableSurface.SurfaceClosedException) th;

            final ActiveRequest surface = closedException.a;
            // Find the capture session that owns the closed surface.
            CaptureSession captureSession = null;
            // Searches the repository's sessions for one whose surface list contains the closed
            // surface; when none does, nothing is posted.
            for (Object candidate : camera2CameraImpl.sessionRepository.getSessions()) {
                CaptureSession session = (CaptureSession) candidate;
                if (session.getSurfaces().contains(surface)) {
                    captureSession = session;
                    break;
                }
            }
            if (captureSession != null) {
                final CameraController impl = (CameraController) value;
                final ReleaseCallback mainExecutor = SensorAvailability.getMainExecutor();
                final CaptureSession session =
                        captureSession;
                final List stateCallbacks =
                        session.stateCallbacks;
                // Only the first state callback is used, and a session without callbacks gets
                // nothing posted.
                if (!stateCallbacks.isEmpty()) {
                    final SessionStateCallback closedCallback =
                            (SessionStateCallback) stateCallbacks.get(0);
                    new Throwable();
                    impl.debugLog("Posting surface closed");
                    // The notice runs on the main executor instead of the calling thread.
                    mainExecutor.execute(
                            new com.google.android.exoplayer2.ui.m_2(closedCallback, session));
                }
            }
            return;
        }
        // Cancellation is only logged, so the camera state is left as it is.
        if (th instanceof CancellationException) {
            ((CameraController) value).debugLog("Unable to configure camera cancelled");
            return;
        }
        // Only state 4 is moved to the error state; failures in other states just fall through to
        // the logging below.
        if (((CameraController) value).internalState == 4) {
            ((CameraController) value).updateState(4, new CameraError(4, th), true);
        }

        // Access failures log their message; timeouts only read the camera id and trim the tag,
        // and other errors log nothing more.
        if (th instanceof CameraAccessException) {
            ((CameraController) value).debugLog("Unable to configure camera due to " + th.getMessage());
        } else if (th instanceof TimeoutException) {
            String cameraId = ((CameraController) value).deviceInfo.cameraId;
            EmergencyCallUtils.truncateTag("Camera2CameraImpl");
        }
    }

    /**
     * Decodes a sampled QR matrix, first as read and then, on failure, once more mirrored across
     * its diagonal, returning the first success.
     */
    public DecoderResult decodeWithFallback(BitMatrix reader, EnumMap hints)
            throws FormatException, ChecksumException {
        PositiveSecurityManager positiveSecurityManager = new PositiveSecurityManager();
        int t = reader.height;
        // QR sizes are 17 + 4 × version, so valid heights are 21, 25, 29 and so on; a height below
        // 21 or not 1 more than a multiple of 4 fails at once.
        if (t < 21 || (t & 0x03) != 1) {
            throw FormatException.a();
        }
        // The matrix is placed in the parser before the first attempt, because decodeMatrix reads
        // version and format from it.
        positiveSecurityManager.matrix = reader;

        FormatException fe = null;
        ChecksumException ce = null;
        // The first failure is kept, format and checksum separately, so it can be rethrown if the
        // mirrored attempt fails too.
        try {
            return decodeMatrix(positiveSecurityManager, hints);
        } catch (FormatException e) {
            fe = e;
        } catch (ChecksumException e) {
            ce = e;
        }

        // Retry with the matrix mirrored along its diagonal
        try {
            // The parser is remasked and its parsed version and format are cleared, so both are
            // read again in mirrored mode instead of reusing the first attempt's values.
            positiveSecurityManager.remask();
            positiveSecurityManager.parsedVersion = null;
            positiveSecurityManager.parsedFormat = null;
            positiveSecurityManager.mirror = true;

            // Version and format are read in mirrored mode before the bits are transposed.
            positiveSecurityManager.readVersion();
            positiveSecurityManager.readFormatInformation();
            // Swapping every unequal pair across the diagonal transposes the matrix in place;
            // equal pairs need no change.
            for (int tx = 0; tx < ((BitMatrix) positiveSecurityManager.matrix).width; tx++) {
                BitMatrix matrix = (BitMatrix) positiveSecurityManager.matrix;
                for (int ty = tx + 1; ty < matrix.height; ty++) {
                    if (matrix.get(tx, ty) != matrix.get(ty, tx)) {
                        matrix.flip(ty, tx);
                        matrix.flip(tx, ty);
                    }
                }
            }

            // A success on the mirrored matrix is tagged with MirrorMetadata, so callers can tell
            // it was read mirrored.
            DecoderResult rawResult = decodeMatrix(positiveSecurityManager, hints);
            rawResult.metadata = new MirrorMetadata();
            return rawResult;
        } catch (FormatException | ChecksumException e) {
            // When both attempts fail, the error from the first attempt is thrown, with a format
            // error taking precedence over a checksum error.
            if (fe != null) {
                throw fe;
            }
            throw ce;
        }
    }

    /**
     * Runs the full decode on the parser's matrix: unmask, read codewords, de-interleave and
     * correct the blocks, then parse the segments into text. It changes the matrix in place by
     * unmasking it.
     */
    public DecoderResult decodeMatrix(PositiveSecurityManager source,
                                      EnumMap hints)
            throws FormatException, ChecksumException {

        // The error correction level comes from the format information and later selects both the
        // block layout and the level letter.
        QrVersion version = source.readVersion();
        int ecLevel = source.readFormatInformation().errorLevel;

        FormatInfo formatInfo = source.readFormatInformation();
        QrVersion parsedVersion = source.readVersion();
        // The format's mask index picks one of eight mask patterns.
        int[] dataMask = StringFormatter.enumValues(8);
        int bitsOffset = formatInfo.maskIndex;
        int mask = dataMask[bitsOffset];
        BitMatrix bits = (BitMatrix) source.matrix;

        // Undo the data mask
        int dimension = bits.height;
        for (int tx = 0; tx < dimension; tx++) {
            for (int ty = 0; ty < dimension; ty++) {
                // Masked modules are flipped back, restoring the raw data bits before anything is
                // read.
                if (MaskPattern.isMasked(mask, tx, ty)) {
                    bits.flip(ty, tx);
                }
            }
        }

        // Mark the function pattern modules, which carry no data
        int versionOffset = 4 * parsedVersion.number;
        // The function map has the same size as the symbol, for example 21 × 21 for version 1,
        // where versionOffset is 4.
        int dimensionOffset = 17 + versionOffset;
        BitMatrix functionPattern = new BitMatrix(dimensionOffset, dimensionOffset);
        // Each 9 × 9 corner region covers a finder pattern with its separator and format bits; the
        // top-right and bottom-left ones start at versionOffset + 9, which is 13 for version 1.
        functionPattern.setRegion(0, 0, 9, 9);
        int separatorOffset = versionOffset + 9;
        functionPattern.setRegion(separatorOffset, 0, 8, 9);
        functionPattern.setRegion(0, separatorOffset, 9, 8);

        int[] positions = parsedVersion.alignmentCenters;
        int d = positions.length;
        // Alignment patterns sit at every pair of listed centers except the three corners taken by
        // finders; version 7 with centers 6, 22 and 38 gives 9 pairs minus 3, so 6 patterns.
        for (int x = 0; x < d; x++) {
            int i = positions[x] - 2;
            for (int y = 0; y < d; y++) {
                // The excluded pairs are (0,0), (0,d−1) and (d−1,0); every 5 × 5 region starts 2
                // modules before its center.
                if ((x != 0 || y != 0 && y != d - 1) && (x != d - 1 || y != 0)) {
                    functionPattern.setRegion(positions[y] - 2, i, 5, 5);
                }
            }
        }
        // The timing row and column between the finders run 4 × version modules from index 9,
        // which is rows 9 to 12 of column 6 for version 1.
        functionPattern.setRegion(6, 9, 1, versionOffset);
        functionPattern.setRegion(9, 6, versionOffset, 1);
        // Only versions 7 and up carry two 3 × 6 version blocks, placed at size − 11; for version
        // 7 that is 45 − 11, so 34.
        if (parsedVersion.number > 6) {
            int versionInfoOffset = versionOffset + 6;
            functionPattern.setRegion(versionInfoOffset, 0, 3, 6);
            functionPattern.setRegion(0, versionInfoOffset, 6, 3);
        }

        // Read the codewords column pair by column pair
        int totalCodewords = parsedVersion.totalCodewords;
        // The codeword count comes from the version parsed out of the matrix, and the read must
        // fill it exactly.
        byte[] codewords = new byte[totalCodewords];
        int lastIndex = dimension - 1;
        int direction = 1;
        int offset = 0;
        int bitsRead = 0;
        int currentByte = 0;

        // Modules are read in two-column strips from the right edge, going up the first strip and
        // then alternating direction.
        for (int column = lastIndex; column > 0; column -= 2) {
            // Column 6 holds the vertical timing pattern, so the strip shifts one column left and
            // skips it.
            if (column == 6) {
                column--;
            }
            for (int c = 0; c < dimension; c++) {
                // With direction 1 rows run from the bottom up, and with 0 from the top down.
                int row = (direction != 0) ? lastIndex - c : c;
                for (int i = 0; i < 2; i++) {
                    int x = column - i;
                    // Function modules are skipped, and each data bit shifts in from the right,
                    // most significant bit first.
                    if (!functionPattern.get(x, row)) {
                        bitsRead++;
                        currentByte <<= 1;
                        if (bits.get(x, row)) {
                            currentByte |= 1;
                        }
                        // Every 8 bits form one codeword; leftover remainder bits under 8 at the
                        // end are dropped.
                        if (bitsRead == 8) {
                            codewords[offset++] = (byte) currentByte;
                            bitsRead = 0;
                            currentByte = 0;
                        }
                    }
                }
            }
            // The direction flips after each strip, giving the zigzag order.
            direction ^= 1;
        }
        // Reading fewer or more codewords than the version declares means the function map or size
        // is wrong, so decoding stops.
        if (offset != totalCodewords) {
            throw FormatException.a();
        }
        // The version read at the start must agree with the one that sized the codeword array.
        if (totalCodewords != version.totalCodewords) {
            throw new IllegalArgumentException();
        }

        // The level's ordinal picks this version's block groups; each group gives a block count
        // and its data bytes per block, and all blocks share one error-correction count.
        DecodedBitmap ecBlocks = version.blockGroups[StringFormatter.ordinalOf(ecLevel)];
        PoolCounter[] blockGroups = (PoolCounter[]) ecBlocks.blocks;

        // First fetch all the data blocks
        int numBlocks = 0;
        for (PoolCounter ecBlock : blockGroups) {
            numBlocks += ecBlock.count;
        }
        AppLogger[] blocks = new AppLogger[numBlocks];
        int blockCount = 0;
        int ecCodewords = ecBlocks.ecCodewordsPerBlock;
        for (PoolCounter ecBlock : blockGroups) {
            for (int x = 0; x < ecBlock.count; x++) {
                int dataSize = ecBlock.numBytes;
                // Each block array holds its data bytes followed by the shared number of
                // error-correction bytes.
                byte[] dataBytes = new byte[ecCodewords + dataSize];
                blocks[blockCount++] = new AppLogger(dataSize, dataBytes);
            }
        }

        // Block 0 is taken as a shorter block, and any longer block differs by exactly one data
        // byte.
        int shorterBlocksTotalCodewords = ((byte[]) blocks[0].payload).length;

        // Scans back from the last block until it finds one of the shorter length; version 5-Q
        // with lengths 33,33,34,34 stops at index 1, so longer blocks start at 2.
        int longerBlocksStartAt = numBlocks - 1;
        while (longerBlocksStartAt >= 0) {
            int numCodewords = ((byte[]) blocks[longerBlocksStartAt].payload).length;
            if (numCodewords == shorterBlocksTotalCodewords) {
                break;
            }
            longerBlocksStartAt--;
        }

        // The scan stops on the last short block, so one past it is the first long one; when all
        // blocks are equal the start equals the block count.
        longerBlocksStartAt++;
        int shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords - ecCodewords;

        // Spread the interleaved codewords over the blocks
        int rawCodewordsOffset = 0;
        // Data codewords are interleaved round-robin, so the i-th byte of every block comes before
        // the (i+1)-th of any block; for 5-Q that is 15 rounds over 4 blocks, which takes 60
        // codewords.
        for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
            for (int iBlock = 0; iBlock < blockCount; iBlock++) {
                ((byte[]) blocks[iBlock].payload)[i] = codewords[rawCodewordsOffset++];
            }
        }
        // Only the longer blocks receive the extra data byte, which in the 5-Q case means blocks 2
        // and 3.
        for (int iBlock = longerBlocksStartAt; iBlock < blockCount; iBlock++) {
            ((byte[]) blocks[iBlock].payload)[shorterBlocksNumDataCodewords] = codewords[rawCodewordsOffset++];
        }
        // The error-correction bytes are also interleaved; longer blocks write one index further
        // because of their extra data byte, which gives 18 rounds for 5-Q, for 60 + 2 + 72 = 134
        // codewords in all.
        int max = ((byte[]) blocks[0].payload).length;
        for (int i = shorterBlocksNumDataCodewords; i < max; i++) {
            for (int iBlock = 0; iBlock < blockCount; iBlock++) {
                int index = iBlock < longerBlocksStartAt ? i : i + 1;
                ((byte[]) blocks[iBlock].payload)[index] = codewords[rawCodewordsOffset++];
            }
        }

        // The output holds only data bytes, since correction bytes are dropped after use.
        int totalBytes = 0;
        for (AppLogger dataBlock : blocks) {
            totalBytes += dataBlock.dataCount;
        }
        byte[] resultBytes = new byte[totalBytes];
        int resultOffset = 0;
        // Error-correct and copy data blocks together into a stream of bytes
        for (AppLogger dataBlock : blocks) {
            byte[] codewordBytes = (byte[]) dataBlock.payload;
            int numDataCodewords = dataBlock.dataCount;
            int noOfCodeWords = codewordBytes.length;
            // Bytes are widened to unsigned ints so values over 127 stay positive for the Galois
            // field arithmetic.
            int[] intArray = new int[noOfCodeWords];
            for (int ati = 0; ati < noOfCodeWords; ati++) {
                intArray[ati] = codewordBytes[ati] & 0xFF;
            }
            // The number of correction codewords is the block length minus its data count, so a
            // 33-byte block with 15 data bytes passes 18; a block that cannot be repaired fails as
            // a checksum error.
            try {
                ((TaskExecutor) value).correctErrors(
                        codewordBytes.length - numDataCodewords,
                        intArray);
            } catch (ReedSolomonException rse) {
                throw ChecksumException.a();
            }

            // Only the corrected data bytes are copied back and appended, in block order, to form
            // the message stream.
            for (int i = 0; i < numDataCodewords; i++) {
                codewordBytes[i] = (byte) intArray[i];
            }

            for (int i = 0; i < numDataCodewords; i++) {
                resultBytes[resultOffset++] = codewordBytes[i];
            }
        }

        char[] alphanumericChars = SegmentDecoder.symbols;
        // The bit reader walks the corrected data; the flags and ECI set below carry over from one
        // segment to the next.
        BitReader pbb = new BitReader(resultBytes);
        // Decode the contents of that stream of bytes
        StringBuilder resultString = new StringBuilder(50);
        ArrayList byteSegments = new ArrayList<>(1);
        // The structured-append sequence and parity stay −1 unless such a segment appears.
        boolean fc1InEffect = false;
        boolean fnc1First = false;
        boolean fnc1Second = false;
        int symbolSequence = -1;
        int parityData = -1;
        CharsetEntry currentCharacterSetECI = null;

        try {
            while (true) {
                SegmentMode mode;
                // While still another segment to read...
                if (pbb.available() < 4) {
                    // OK, assume we're done. Really, a TERMINATOR mode should have been recorded here
                    mode = SegmentMode.TERMINATOR;
                } else {
                    // The 4-bit mode indicator maps to a segment mode; unknown values throw
                    // IllegalArgumentException, which becomes a format error below.
                    int modeValue = pbb.readBits(4); // mode is encoded by 4 bits
                    switch (modeValue) {
                        case 0x0:
                            mode = SegmentMode.TERMINATOR;
                            break;
                        case 0x1:
                            mode = SegmentMode.NUMERIC;
                            break;
                        case 0x2:
                            mode = SegmentMode.ALPHANUMERIC;
                            break;
                        case 0x3:
                            mode = SegmentMode.STRUCTURED_APPEND;
                            break;
                        case 0x4:
                            mode = SegmentMode.BYTE;
                            break;
                        case 0x5:
                            mode = SegmentMode.FNC1_FIRST_POSITION;
                            break;
                        case 0x7:
                            mode = SegmentMode.ECI;
                            break;
                        case 0x8:
                            mode = SegmentMode.KANJI;
                            break;
                        case 0x9:
                            mode = SegmentMode.FNC1_SECOND_POSITION;
                            break;
                        case 0xD:
                            mode = SegmentMode.HANZI;
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                }
                int[] countBits = mode.countBits;
                int ordinal = mode.ordinal();
                // Character-count widths depend on the version range: 1 to 9 uses index 0, 10 to
                // 26 index 1, and 27 to 40 index 2.
                int countIndex = version.number <= 9 ? 0 : (version.number <= 26 ? 1 : 2);
                // Ordinal 3 needs 16 more bits for its sequence and parity bytes and fails when
                // fewer remain.
                if (ordinal == 3) {
                    if (pbb.available() < 16) {
                        throw FormatException.a();
                    }
                    // Read next 8 bits (symbol sequence #) and 8 bits (parity data), then continue
                    symbolSequence = pbb.readBits(8);
                    parityData = pbb.readBits(8);
                } else if (ordinal == 5) {
                    // Count doesn't apply to ECI
                    int value2 = pbb.readBits(8);
                    int eciValue;
                    // The ECI number's length comes from its first byte: a leading 0 means 7 bits,
                    // 10 means 14 bits with one more byte, and 110 means 21 bits with two more;
                    // for example 0x81 then 0x02 gives 258.
                    if ((value2 & 0x80) == 0) {
                        // just one byte
                        eciValue = value2 & 0x7F;
                    } else if ((value2 & 0xC0) == 0x80) {
                        // two bytes
                        eciValue = ((value2 & 0x3F) << 8) | pbb.readBits(8);
                    } else {
                        if ((value2 & 0xE0) != 0xC0) {
                            throw FormatException.a();
                        }
                        // three bytes
                        eciValue = ((value2 & 0x1F) << 16) | pbb.readBits(16);
                    }
                    // An ECI value with no known charset stops decoding, and a known one applies
                    // to the byte segments that follow.
                    currentCharacterSetECI = CharsetEntry.forValue(eciValue);
                    if (currentCharacterSetECI == null) {
                        throw FormatException.a();
                    }
                } else if (ordinal == 7) {
                    // We do little with FNC1 except alter the parsed result a bit according to the
                    // State.
                    fc1InEffect = true;
                    // Ordinals 7 and 8 only set flags; the shared flag changes alphanumeric
                    // decoding, and the specific flag sets the symbology modifier.
                    fnc1First = true;
                } else if (ordinal == 8) {
                    fc1InEffect = true;
                    fnc1Second = true;
                } else if (ordinal == 9) {
                    // Ordinal 9 reads a 4-bit subset and a count, and builds characters only for
                    // subset 1.
                    int subset = pbb.readBits(4);
                    int countHanzi = pbb.readBits(countBits[countIndex]);
                    // Each character takes 13 bits, so the count is checked against the remaining
                    // bits before any are read.
                    if (subset == 1) {
                        if (countHanzi * 13 > pbb.available()) {
                            throw FormatException.a();
                        }
                        byte[] buffer = new byte[2 * countHanzi];
                        int offset2 = 0;
                        while (countHanzi > 0) {
                            // Each 13 bits encodes a 2-byte character
                            int twoBytes = pbb.readBits(13);
                            // The 13-bit value splits into a high byte of value / 96 and a low
                            // byte of value % 96; for example 100 gives 0x104, which plus 0xA1A1
                            // makes 0xA2A5.
                            int assembledTwoBytes = ((twoBytes / 96) << 8) | (twoBytes % 96);
                            // Values below 0xA00 are offset by 0xA1A1 and the others by 0xA6A1,
                            // giving the two-byte code that the hanzi charset decodes.
                            if (assembledTwoBytes < 0x00A00) {
                                assembledTwoBytes += 0x0A1A1;
                            } else {
                                assembledTwoBytes += 0x0A6A1;
                            }
                            buffer[offset2] = (byte) ((assembledTwoBytes >> 8) & 0xFF);
                            buffer[offset2 + 1] = (byte) (assembledTwoBytes & 0xFF);
                            offset2 += 2;
                            countHanzi--;
                        }
                        resultString.append(new String(
                                buffer,
                                TextCharsets.hanziCharset));
                    }
                } else if (ordinal != 0) {
                    // Ordinals 1, 2, 4 and 6 all read a character count of the version-dependent
                    // width before their data.
                    int count = pbb.readBits(countBits[countIndex]);
                    // Numeric, alphanumeric and byte segments are decoded by SegmentDecoder into
                    // the shared result; byte segments also collect raw bytes and honour the
                    // current ECI and hints.
                    switch (ordinal) {
                        case 1:
                            SegmentDecoder.decodeNumeric(pbb,
                                    resultString,
                                    count);
                            break;
                        case 2:
                            SegmentDecoder.decodeAlphanumeric(pbb,
                                    resultString,
                                    count,
                                    fc1InEffect);
                            break;
                        case 4:
                            SegmentDecoder.decodeBytes(pbb,
                                    resultString,
                                    count,
                                    currentCharacterSetECI,
                                    byteSegments,
                                    hints);
                            break;
                        case 6:
                            // Each character needs 13 bits, so a count that overruns the remaining
                            // bits fails early.
                            if (count * 13 > pbb.available()) {
                                throw FormatException.a();
                            }
                            byte[] buffer = new byte[2 * count];
                            int offset2 = 0;
                            while (count > 0) {
                                // Each 13 bits encodes a 2-byte character
                                int twoBytes = pbb.readBits(13);
                                // The value splits as value / 0xC0 for the high byte and value %
                                // 0xC0 for the low one; for example 200 gives 0x108, and adding
                                // 0x8140 makes 0x8248.
                                int assembledTwoBytes = ((twoBytes / 0x0C0) << 8) | (twoBytes % 0x0C0);
                                // Values below 0x1F00 take the 0x8140 offset and the rest take
                                // 0xC140, selecting the two ranges the kanji charset decodes.
                                if (assembledTwoBytes < 0x01F00) {
                                    assembledTwoBytes += 0x08140;
                                } else {
                                    assembledTwoBytes += 0x0C140;
                                }
                                buffer[offset2] = (byte) (assembledTwoBytes >> 8);
                                buffer[offset2 + 1] = (byte) assembledTwoBytes;
                                offset2 += 2;
                                count--;
                            }
                            resultString.append(new String(
                                    buffer,
                                    TextCharsets.kanjiCharset));
                            break;
                        default:
                            throw FormatException.a();
                    }
                }
                // The terminator, whether read or assumed when fewer than 4 bits remain, ends the
                // loop after its pass through the branches, which do nothing for ordinal 0.
                if (mode == SegmentMode.TERMINATOR) {
                    break;
                }
            }
        } catch (IllegalArgumentException iae) {
            // invalid mode or too few bits left
            throw FormatException.a();
        }

        // An ECI adds one to the modifier: 1, 3 or 5 without an ECI and 2, 4 or 6 with one, for
        // plain, FNC1 first and FNC1 second; FNC1 first takes precedence.
        int symbologyModifier = currentCharacterSetECI != null
                ? (fnc1First ? 4 : fnc1Second ? 6 : 2)
                : (fnc1First ? 3 : fnc1Second ? 5 : 1);
        String text = resultString.toString();
        // An empty byte-segment list becomes null in the result.
        ArrayList byteSegmentList = byteSegments.isEmpty() ? null : byteSegments;
        String ecLevelString;
        // Level values 1 to 4 map to L, M, Q and H; any other value ends in a
        // NullPointerException.
        switch (ecLevel) {
            case 1:
                ecLevelString = "L";
                break;
            case 2:
                ecLevelString = "M";
                break;
            case 3:
                ecLevelString = "Q";
                break;
            case 4:
                ecLevelString = "H";
                break;
            default:
                throw null;
        }
        // The result carries the corrected data bytes, the decoded text, the byte segments, the
        // level letter, the structured-append fields and the modifier.
        return new DecoderResult(resultBytes,
                text,
                byteSegmentList,
                ecLevelString,
                symbolSequence,
                parityData,
                symbologyModifier);
    }


    @Override
    public String getURL() {
        // The value must be a ProcessAttachmentItem; export actions and process downloads build
        // different paths from the same base URL.
        final ProcessAttachmentItem attachmentItem = (ProcessAttachmentItem) value;
        int action = attachmentItem.getAction();
        String downloadUrl = null;

        // Action 5 gives base/process_export_download/netId, or null when no base URL is set.
        if (action == 5) {
            String netId = attachmentItem.getNetId();
            StringBuffer bufferURL = ContactsUpdater.getBaseUrl();
            if (bufferURL != null) {
                downloadUrl = bufferURL.append("/process_export_download").append("/").append(netId).toString();
            }
        } else {
            String versionToDownload = null;
            // A version is requested only when the action is not 1, the item's version is at least
            // 1, and a stored process with the item's UUID exists.
            if (attachmentItem.getAction() != 1) {
                int version = attachmentItem.getVersion();
                if (version >= 1) {
                    String processUuid = attachmentItem.getProcessUUID();
                    NotificationHelper helper = NotificationHelper.getInstance();
                    DataScope scope = DataScopes.defaultScope;
                    ProcessItem process = helper.getProcessByUuid(processUuid);
                    if (process != null) {
                        int downloadedVersion = process.getDownloadedVersion();
                        // The version is pinned only when the stored download is that version or
                        // the one before it; version 3 with downloaded 2 gives "3", while
                        // downloaded 1 leaves it null.
                        if (downloadedVersion == version - 1 || downloadedVersion == version) {
                            versionToDownload = String.valueOf(version);
                        }
                    }
                }
            }
            // Logs the chosen version, which can be null, before the URL is built.
            Logger.d(Pair.create("MyBusinessDownloadService", "downloadProcess"),
                    "MY_BUSINESS|PROCCESS_DOWNLOAD",
                    Intrinsics.stringPlus("versionToDownload : ", versionToDownload));

            String netId = attachmentItem.getNetId();
            StringBuffer bufferURL = ContactsUpdater.getBaseUrl();
            if (bufferURL != null) {
                bufferURL.append("/process_download");
                bufferURL.append("/");
                bufferURL.append(netId);
                // Without a pinned version the path ends at the net id; with one it gains a
                // further /version segment, such as /3.
                if (!StringUtil.isBlank(versionToDownload)) {
                    bufferURL.append("/");
                    bufferURL.append(versionToDownload);
                }
                downloadUrl = bufferURL.toString();
            }
        }
        // Null when the base URL is unavailable, in either branch.
        return downloadUrl;
    }
}
