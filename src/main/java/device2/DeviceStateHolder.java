package device2;

import form.widget.BaseWidget;
import license.CallStarter;
import form.widget.NumberWidget;

import checks.Preconditions;

import app.db.contactgroup.TrackingParticipantHolder;

import compat.SettingAccessoriesFragment;
import compat.WindowInsetsCompat;

import androidx.core.graphics.Insets;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.gms.internal.auth.p_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.logger.Logger;

import app.camera.PlaybackCompletionListener;
import app.camera.PlayerErrorListener;

import app.tasks.AcceptAllFilter;

import loading.LoadErrorPolicy;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import actionbar.ToolbarActionBar;

import menu.MenuBuilder;
import menu.MenuPopup;
import menu.MenuPresenterCallback;

import upstream.BandwidthMeter;

import util.Assertions;
import util.Clock;
import util.FlagSet;

import files.FileTreeVisitor;

import source.ExtendedLoadErrorPolicy;
import source.PolicyProvider;

import text.DirectionAlgorithm;

import bandwidth.BandwidthMeterBuilder;

import pool.ObjectPool;

import com.dormeren.smartms.schedulingcore.data.remote.model.Options;

/**
 * Multi-purpose holder: {@code kind} selects which role {@code payload} and {@code built} play.
 **/
public final class DeviceStateHolder implements FileTreeVisitor, PolicyProvider, MenuPresenterCallback, NumberWidget {

    /**
     * kind picks the role; payload and built mean different things per role, so each method
     * assumes the role it was built for.
     */
    public int kind;
    public Object payload;
    public boolean built;

    /**
     * Sets only the kind; payload and built keep their defaults of null and false.
     */
    public DeviceStateHolder(int kind, boolean built) {
        this.kind = kind;
    }

    public DeviceStateHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 13:
                payload = null;
                built = false;
                return;
            default:
                // Every kind except 13 starts with an empty flag array for addKey.
                payload = new SparseBooleanArray();
                return;
        }
    }

    public static DeviceStateHolder instance = null;

    /**
     * Lazily creates one shared holder of kind 0 under the class lock.
     */
    public static DeviceStateHolder getInstance() {
        synchronized (DeviceStateHolder.class) {
            if (instance == null) {
                DeviceStateHolder singleton = new DeviceStateHolder(0, false);
                singleton.payload = null;
                singleton.built = false;
                instance = singleton;
            }
        }
        return instance;
    }

    @Override
    public void visitFile(File file) {
        // built here means the walk is inside the base directory; files outside it are always
        // deleted.
        if (built) {
            AcceptAllFilter acceptAllFilter = ((AcceptAllFilter) payload);
            TrackingParticipantHolder entry = AcceptAllFilter.getFileInfo(acceptAllFilter, file);
            if (entry != null) {
                String ext = entry.type;
                // Strings are compared by reference, so only the same string instance counts as a
                // match.
                if (ext != ".tmp") {
                    Preconditions.checkState(ext == ".cnt");
                    return;
                }
                long lastModified = file.lastModified();
                acceptAllFilter.clock.getClass();
                // Temp files newer than the maximum age are kept; older ones fall through to
                // deletion.
                if (lastModified > System.currentTimeMillis() - AcceptAllFilter.tempFileMaxAge) {
                    return;
                }
            }
        }
        file.delete();
    }

    @Override
    public void preVisitDirectory(File file) {
        if (!built && file.equals(((AcceptAllFilter) payload).baseDirectory)) {
            built = true;
        }
    }

    @Override
    public void postVisitDirectory(File file) {
        final AcceptAllFilter acceptAllFilter = (AcceptAllFilter) payload;
        // Directories outside the base are removed after their contents, but the root itself is
        // never deleted.
        if (!acceptAllFilter.rootDirectory.equals(file)) {
            if (!built) {
                file.delete();
            }
        }
        if (built && file.equals(acceptAllFilter.baseDirectory)) {
            built = false;
        }
    }

    /**
     * Turns wifi off for a call only when the device is not currently on a wifi network; built
     * records that this holder did it.
     */
    public void disableWifiOnCall(Context context) {
        Logger.i(Pair.create("DataConnectivitySwitchManager", "onCallInvitationReceived"), "VOIP_WIFI_LOCK|", "on call invitation received : check if wifi network is inactive to disable switch to wifi network");
        boolean wifiNetwork;
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logger.d(Pair.create("DataConnectivitySwitchManager", "isOnWifiNetwork"), "VOIP_WIFI_LOCK|", "ConnectivityManager is null");
            wifiNetwork = false;
        } else {
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            wifiNetwork = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            Logger.d(Pair.create("DataConnectivitySwitchManager", "isOnWifiNetwork"), "VOIP_WIFI_LOCK|", ConfigurationTextHelper.translate("isOnWifiNetwork  = ", wifiNetwork));
        }
        if (!wifiNetwork) {
            if (built) {
                Logger.w(Pair.create("DataConnectivitySwitchManager", "disableWifi"), "VOIP_WIFI_LOCK|", "wifi already disabled and call not yet ended!");
            } else {
                // The wifi manager is fetched once from the application context and cached in
                // payload.
                if (((WifiManager) payload) == null) {
                    payload = (WifiManager) context.getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
                }
                WifiManager wifiManager = (WifiManager) payload;
                if (wifiManager == null) {
                    Logger.w(Pair.create("DataConnectivitySwitchManager", "disableWifi"), "VOIP_WIFI_LOCK|", "wifiManager is null!");
                } else {
                    if (!wifiManager.isWifiEnabled()) {
                        // Wifi already off: the cache is cleared and built stays false, since this
                        // holder changed nothing.
                        payload = null;
                        Logger.d(Pair.create("DataConnectivitySwitchManager", "disableWifi"), "VOIP_WIFI_LOCK|", "disableWifi : wifi is already disabled");
                        return;
                    }
                    boolean disableWifi = wifiManager.setWifiEnabled(false);
                    built = true;
                    Logger.d(Pair.create("DataConnectivitySwitchManager", "disableWifi"), "VOIP_WIFI_LOCK|", ConfigurationTextHelper.translate("disableWifi : setWifiDisabled  = ", disableWifi));
                }
            }
        }
    }

    public void addKey(int key) {
        // Keys may only be added before the flag set is built.
        Assertions.checkState(!built);
        ((SparseBooleanArray) payload).append(key, true);
    }


    public HashMap buildHashMap() {
        // The map is only ready while built is true; after a build it throws until built is set
        // again.
        if (!built) {
            throw new IllegalStateException("Underlying map has already been built");
        }
        built = false;
        return (HashMap) payload;
    }

    public FlagSet buildSparseArray() {
        Assertions.checkState(!built);
        // After building, further addKey or buildSparseArray calls fail the state check.
        built = true;
        return new FlagSet((SparseBooleanArray) payload);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, CallStarter initialMargins) {
        final SettingAccessoriesFragment insetsCompat = insets.impl;

        // Applies system bar and cutout insets to a bottom sheet view as padding and margins, each
        // side gated by a behavior flag.
        final Insets systemAndDisplayCutout = insetsCompat.getInsets(7);
        final Insets mandatory = insetsCompat.getInsets(32);

        final BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) payload;

        bottomSheetBehavior.Y = systemAndDisplayCutout.top;

        boolean isLayoutRtl = BaseWidget.isLayoutRtl(view);

        int bottomPadding = view.getPaddingBottom();
        int startPadding = view.getPaddingLeft();
        int endPadding = view.getPaddingRight();

        if (bottomSheetBehavior.o) {
            bottomSheetBehavior.y = insets.getBottomInset();
            // Bottom padding is the initial margin plus the inset, so repeated inset passes do not
            // add up.
            bottomPadding = initialMargins.bottom + bottomSheetBehavior.y;
        }
        if (bottomSheetBehavior.p) {
            // Start and end swap between left and right under RTL, so saved margins map to the
            // correct physical side.
            startPadding = (isLayoutRtl ? initialMargins.end : initialMargins.start) + systemAndDisplayCutout.left;
        }
        if (bottomSheetBehavior.q) {
            endPadding = (isLayoutRtl ? initialMargins.start : initialMargins.end) + systemAndDisplayCutout.right;
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean paddingChanged = false;
        if (bottomSheetBehavior.s && mlp.leftMargin != systemAndDisplayCutout.left) {
            mlp.leftMargin = systemAndDisplayCutout.left;
            paddingChanged = true;
        }
        if (bottomSheetBehavior.t && mlp.rightMargin != systemAndDisplayCutout.right) {
            mlp.rightMargin = systemAndDisplayCutout.right;
            paddingChanged = true;
        }
        if (bottomSheetBehavior.x) {
            if (mlp.topMargin != systemAndDisplayCutout.top) {
                mlp.topMargin = systemAndDisplayCutout.top;
                paddingChanged = true;
            }
        }
        // Layout params are set again only when a margin changed, which avoids a needless layout
        // pass.
        if (paddingChanged) {
            view.setLayoutParams(mlp);
        }

        view.setPadding(startPadding, view.getPaddingTop(), endPadding, bottomPadding);


        if (built) {
            bottomSheetBehavior.m = mandatory.bottom;
        }

        // The sheet is recomputed when the bottom inset or the mandatory inset was applied.
        if (bottomSheetBehavior.o || built) {
            bottomSheetBehavior.S();
        }

        return insets;
    }

    public LoadErrorPolicy createFormatter(int errorContinueLoadingDelayMs) {
        return built ? new ExtendedLoadErrorPolicy(errorContinueLoadingDelayMs) : new LoadErrorPolicy(errorContinueLoadingDelayMs, 4);
    }

    public boolean isBuilt() {
        return built;
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        ((ToolbarActionBar) payload).windowCallback.onMenuOpened(108, menu);
        return true;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // built guards against re-entry while the menu closes; it is cleared at the end.
        if (built) {
            return;
        }
        built = true;
        ToolbarActionBar actionBarMenuPresenter = (ToolbarActionBar) payload;
        ActionMenuView mMenuView = actionBarMenuPresenter.decorToolbar.toolbar.menuView;
        if (mMenuView != null) {
            androidx.appcompat.widget.k_2 mActionMenuPresenter = mMenuView.t;
            if (mActionMenuPresenter != null) {
                mActionMenuPresenter.k();
                MenuPopup popup = mActionMenuPresenter.x;
                if (popup != null && popup.isShowing()) {
                    popup.popupWindow.dismiss();
                }
            }
        }
        actionBarMenuPresenter.windowCallback.onPanelClosed(108, menu);
        built = false;
    }

    public boolean matchesSequence(CharSequence seq, int i) {
        // A null sequence or a start index beyond its length throws.
        if (!(seq == null || i < 0 || seq.length() - i < 0)) {
            DirectionAlgorithm keyEvent = (DirectionAlgorithm) payload;
            if (keyEvent == null) {
                return isBuilt();
            }
            int outcome = keyEvent.check(seq, i);
            // Check result 0 matches, 1 does not match, anything else falls back to built.
            return outcome == 0 ? true : outcome != 1 ? isBuilt() : false;
        }
        throw new IllegalArgumentException();
    }

    public void playSound() {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(1));
        mediaPlayer.setOnErrorListener(new PlayerErrorListener(2));
        try {
            // Resources come from the stored context; the descriptor is closed even when
            // setDataSource throws.
            AssetFileDescriptor assetFileDescriptor = ((Context) payload).getResources().openRawResourceFd(2131951639);
            try {
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            } finally {
                assetFileDescriptor.close();
            }
            mediaPlayer.setVolume(0.1f, 0.1f);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // A failed load resets and releases the player; on success the completion listener is
            // left to handle it.
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    public void putValue(Object key, Serializable value) {
        // Values may be added only while built is true.
        if (built) {
            ((HashMap) payload).put(key, value);
        } else {
            throw new IllegalStateException("Underlying map has already been built");
        }
    }

    public void enqueueLog(long decisionId, String network) {
        Long id = Long.valueOf(decisionId);
        // The created object is not kept; any effect comes from its constructor.
        new p_2(this, network, id, 0);
    }

    public p_2 createWithFlag(String createdAfterHits, boolean results) {
        Boolean id = Boolean.valueOf(results);
        return new p_2(this, createdAfterHits, id, 1);
    }

    @Override
    public String toString() {
        switch (kind) {
            case 10:
                // Kind 10 prints a fixed marker when built, otherwise the payload.
                return built ? "FALL_THROUGH" : String.valueOf(payload);
            default:
                return super.toString();
        }
    }

    public DeviceStateHolder(DirectionAlgorithm algorithm, boolean booleanValue) {
        // Kind is passed as 2 to the delegate and set again here.
        this(algorithm, 2);
        kind = 2;
        built = booleanValue;
    }

    public DeviceStateHolder(Object obj, int i) {
        this.kind=i;
        payload=obj;
    }

    public DeviceStateHolder(Object obj, boolean booleanValue,  int i) {
        this.kind=i;
        payload=obj;
        this.built=booleanValue;
    }

    public DeviceStateHolder(Uri uri,boolean booleanValue,boolean b1) {
        kind=5;
        this.payload=uri;
        built=booleanValue;
    }

    public DeviceStateHolder(Options options) {
        kind = 12;
        built = false;
        // Pool created with size 10; the options argument is not used.
        payload = new ObjectPool(10);
    }

    public DeviceStateHolder(Context context) {
        kind = 6;
        built = false;
        BandwidthMeterBuilder builder = new BandwidthMeterBuilder(context);
        HashMap hashMap = (HashMap) builder.estimates;
        Clock clock = (Clock) builder.clock;
        boolean resetOnNetworkChange = builder.resetOnNetworkChange;
        Context context2 = (Context) builder.context;
        int i = builder.weight;
        payload = new BandwidthMeter(context2, hashMap, i, clock, resetOnNetworkChange);
    }

    /**
     * Volume keys are bound to stream 3 and only the application context is kept, so the activity
     * itself is not retained.
     */
    public DeviceStateHolder(Activity activity) {
        super();
        kind = 7;
        built = true;
        activity.setVolumeControlStream(3);
        payload = activity.getApplicationContext();
    }
}
