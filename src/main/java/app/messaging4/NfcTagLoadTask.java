/*
 * Reads an NFC tag's NDEF payload as JSON and records the message and flags it holds in a
 * LocationReport. When the tag asks for location, it either starts live location updates through
 * the BaseNfcTagManager with a timeout or falls back to last known fixes. onPreExecute shows a
 * progress dialog, doInBackground fills tagState, and onPostExecute copies tagState into the tag
 * manager. onPostExecute then picks one of three callback outcomes: failure, full success, or
 * message-only while location is still pending. The LocationReport is the state passed between
 * these stages, and doInBackground always returns null.
 */
package app.messaging4;

import androidx.core.content.ContextCompat;

import app.callbacks.NfcTagLoadCallback;
import app.channel.LocationReport;
import app.network.NetworkSettingsHelper;
import app.task.BaseAsyncTask;
import app.util.CommonUtil;
import app.util.PermissionUtil;
import app.util.StringUtils;
import app.util.UiHelpers;

import dialogs.DialogHelper;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.os.Parcelable;
import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.ui.activity.NFCBaseActivity;

import java.nio.charset.StandardCharsets;
import java.util.Timer;

import nfc.BaseNfcTagManager;
import nfc.NfcLoadCallback;
import nfc.NfcLocationTimeoutTask;

import org.json.JSONObject;

public final class NfcTagLoadTask extends BaseAsyncTask {
    public final NfcLoadCallback callback;
    public final Intent intent;
    public final BaseNfcTagManager locationCallback;
    /**
     * Created on first use by getLocationManager and cached afterwards.
     */
    public LocationManager locationManager;
    public final LocationReport tagState;

    public final LocationManager getLocationManager() {
        if (this.locationManager == null) {
            // "location" is the Context.LOCATION_SERVICE name. The lookup goes through the
            // application context, and a null result is fetched again on the next call.
            this.locationManager = (LocationManager) MainApplication.getContext().getSystemService("location");
        }
        return this.locationManager;
    }

    public NfcTagLoadTask(Intent intent, NfcTagLoadCallback nfcLoadCallback, BaseNfcTagManager baseNfcTagManager) {
        super(null, 0);
        this.intent = intent;
        this.tagState = new LocationReport();
        this.callback = nfcLoadCallback;
        this.locationCallback = baseNfcTagManager;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Without NDEF messages in the intent the JSON step is skipped, and the location step runs
        // with the report's initial flags.
        Parcelable[] parcelableArrExtra = this.intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
        LocationReport menuAvalibility = this.tagState;
        if (parcelableArrExtra != null) {
            // Only the first NDEF message and its first record are read; further records are
            // ignored.
            NdefMessage nfcTagData = (NdefMessage) parcelableArrExtra[0];
            try {
                byte[] payload = nfcTagData.getRecords()[0].getPayload();
                // The payload is decoded as UTF-8 and parsed as JSON; a malformed payload throws
                // into the catch below.
                JSONObject jsonObject1 = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                if (jsonObject1.has("m")) {
                    String message = jsonObject1.getString("m");
                    menuAvalibility.description = message;
                    if (!StringUtils.isEmpty(menuAvalibility.description)) {
                        // Placeholders are replaced only in a non-empty message; an empty "m" is
                        // kept as it is.
                        menuAvalibility.description = UiHelpers.replacePlaceholders(MainApplication.getContext(), message);
                    }
                }
                // Flags need the exact lowercase string "y". "l" can only switch location on,
                // while "a" and "s" set enabled and visible to true or false whenever present, so
                // {"a":"Y"} gives false.
                if (jsonObject1.has("l") && jsonObject1.getString("l").equals("y")) {
                    menuAvalibility.hasLocation = true;
                }
                if (jsonObject1.has("a")) {
                    menuAvalibility.enabled = jsonObject1.getString("a").equals("y");
                }
                if (jsonObject1.has("s")) {
                    menuAvalibility.visible = jsonObject1.getString("s").equals("y");
                }
            } catch (Exception exception) {
                STWLoggerHelper.LOGGER.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "Exception treating NFC on loadNfcTag : " + exception.getMessage());
                // ready marks a failed read. onPostExecute treats it as the failure branch, and
                // returning here skips the location step entirely.
                menuAvalibility.ready = true;
                return null;
            }
        }
        // Runs only when the tag asked for location. Each permission or provider failure below
        // sets attachment to null.
        if (menuAvalibility.hasLocation) {
            // No network only logs a warning; the report keeps its parsed flags and no location
            // work starts.
            if (!NetworkSettingsHelper.isConnected(MainApplication.getContext())) {
                STWLoggerHelper.LOGGER.w(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "Error loading location : No network available");
            } else if (PermissionUtil.hasPermission(MainApplication.getContext(), "android.permission.ACCESS_FINE_LOCATION") || PermissionUtil.hasPermission(MainApplication.getContext(), "android.permission.ACCESS_COARSE_LOCATION")) {
                STWLoggerHelper.LOGGER.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "Location permission is granted");
                if (CommonUtil.isLocationEnabled(MainApplication.getContext())) {
                    BaseNfcTagManager locationHelper = this.locationCallback;
                    // The manager is notified first. pending is then set so that onPostExecute
                    // takes a pending branch instead of full success.
                    if (locationHelper != null) {
                        ((BaseNfcTagManager) locationHelper).onLocationAcquired();
                    }
                    menuAvalibility.pending = true;
                    STWLoggerHelper.LOGGER.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "Waiting for location...");
                    BaseNfcTagManager locationHelper2 = this.locationCallback;
                    if (locationHelper2 != null) {
                        BaseNfcTagManager mLocationHelper = (BaseNfcTagManager) locationHelper2;
                        // The timeout timer is armed only when startLocationUpdates returns true;
                        // with false, pending stays set but no timeout is scheduled.
                        if (mLocationHelper.startLocationUpdates()) {
                            long timeout = mLocationHelper.getLocationTimeout();
                            Timer mTimer = mLocationHelper.timer;
                            // Any earlier timer held by the manager is cancelled and dropped, so a
                            // previous timeout from this path cannot fire alongside the new one.
                            if (mTimer != null) {
                                mTimer.cancel();
                                mLocationHelper.timer = null;
                            }
                            mLocationHelper.timer = new Timer();
                            // java.util.Timer takes the delay in milliseconds, so a timeout of
                            // 30000 runs NfcLocationTimeoutTask after 30 seconds on the timer's
                            // own thread.
                            mLocationHelper.timer.schedule(new NfcLocationTimeoutTask(mLocationHelper), timeout);
                        }
                    }
                } else if (getLocationManager() != null) {
                    // A result of 0 is PackageManager.PERMISSION_GRANTED; this check guards the
                    // getLastKnownLocation calls.
                    if ((ContextCompat.checkSelfPermission(MainApplication.getContext(), "android.permission.ACCESS_FINE_LOCATION") == 0) || (ContextCompat.checkSelfPermission(MainApplication.getContext(), "android.permission.ACCESS_COARSE_LOCATION") == 0)) {
                        // Providers are tried in the order passive, network, gps. The first
                        // non-null fix stops the search and is kept in location.
                        menuAvalibility.location = getLocationManager().getLastKnownLocation("passive");
                        STWLoggerHelper.LOGGER.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "Get last known location from PassiveProvider");
                        if (menuAvalibility.location == null) {
                            menuAvalibility.location = getLocationManager().getLastKnownLocation("network");
                            STWLoggerHelper.LOGGER.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "Get last known location from NetworkProvider");
                            if (menuAvalibility.location == null) {
                                menuAvalibility.location = getLocationManager().getLastKnownLocation("gps");
                                STWLoggerHelper.LOGGER.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "Get last known location from GpsProvider");
                                // Only a GPS fix leads to a map preview, and it is built from the
                                // fix just found.
                                if (menuAvalibility.location != null) {
                                    BaseNfcTagManager locationHelper3 = this.locationCallback;
                                    if (locationHelper3 != null) {
                                        STWLoggerHelper.LOGGER.d(Pair.create("BaseNfcTagManager", "createLocationAttachment"), "APPLICATION|NFC_TAG", "location != null");
                                        try {
                                            // The returned file name becomes the thumbnail path.
                                            // An empty name or any exception leaves attachment
                                            // null, and onPostExecute passes that on unchanged.
                                            String mapFileName = STWGeolocationApi.INSTANCE.getMapProvider(MainApplication.getContext(), "Map provider static map service")
                                                    .downloadAttachmentLocation(MainApplication.getContext(),
                                                            menuAvalibility.location.getLatitude(),
                                                            menuAvalibility.location.getLongitude(), "green", true);
                                            if (StringUtils.isEmpty(mapFileName)) {
                                                STWLoggerHelper.LOGGER.w(Pair.create("BaseNfcTagManager", "createLocationAttachment"), "APPLICATION|NFC_TAG", "load map failed");
                                                menuAvalibility.attachment = null;
                                            } else {
                                                // Only latitude, longitude and the thumbnail path
                                                // are set here; accuracy and address stay unset.
                                                menuAvalibility.attachment = new LocationAttachment();
                                                menuAvalibility.attachment.setLatitude(String.valueOf(menuAvalibility.location.getLatitude()));
                                                menuAvalibility.attachment.setLongitude(String.valueOf(menuAvalibility.location.getLongitude()));
                                                menuAvalibility.attachment.setThumbnailPath(mapFileName);
                                            }
                                        } catch (Exception exception) {
                                            STWLoggerHelper.LOGGER.w(Pair.create("BaseNfcTagManager", "createLocationAttachment"), "APPLICATION|NFC_TAG", "Exception on loading map preview : " + exception.getMessage());
                                            menuAvalibility.attachment = null;
                                        }
                                    }
                                } else {
                                    STWLoggerHelper.LOGGER.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "mCurrentLocation is null");
                                    menuAvalibility.attachment = null;
                                }
                            }
                        }
                    } else {
                        STWLoggerHelper.LOGGER.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "Location permission denied");
                        menuAvalibility.attachment = null;
                    }
                } else {
                    STWLoggerHelper.LOGGER.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "LocationManager is null");
                    menuAvalibility.attachment = null;
                }
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "Can not start googleApiClient because location permission denied");
                menuAvalibility.attachment = null;
            }
        }

        // The result is carried in tagState, not in the return value.
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        delegate.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "nfcLocation onPostExecute");
        LocationReport locationReport = this.tagState;
        BaseNfcTagManager locationHelper = this.locationCallback;
        // Without a tag manager the report is not copied anywhere, but the callback branches below
        // still run.
        if (locationHelper != null) {
            BaseNfcTagManager tagManager = (BaseNfcTagManager) locationHelper;
            if (locationReport != null) {
                tagManager.label = locationReport.description;
                // Report fields map onto the manager as hasLocation to setSuccess, enabled to
                // setAutoSend and visible to setLoadComplete.
                tagManager.setSuccess(locationReport.hasLocation);
                tagManager.locationAttachment = locationReport.attachment;
                tagManager.setAutoSend(locationReport.enabled);
                tagManager.setLoadComplete(locationReport.visible);
                tagManager.lastLocation = locationReport.location;
            }
        }

        NfcLoadCallback loadCallback = this.callback;
        // Branches are checked in order. ready (a failed read) wins over everything, and a report
        // that is not pending then gets full success. A pending report gets the message path only
        // when enabled is false, and pending with enabled true sends no callback here.
        if (locationReport.ready) {
            delegate.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "send callback onNfcTagLoadFail");
            if (loadCallback != null) {
                NfcTagLoadCallback tagLoadCallback = (NfcTagLoadCallback) loadCallback;
                delegate.e(Pair.create("NFCBaseActivity", "onNfcTagLoadFail"), "APPLICATION|NFC_TAG", "An error occurred while loading the nfc tag");
                // Toast duration 0 is Toast.LENGTH_SHORT; the NFC activity is finished right
                // after.
                Toast.makeText(tagLoadCallback.context, 2132017263, 0).show();
                tagLoadCallback.activity.finish();
            }
        } else if (!locationReport.pending) {
            delegate.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "send callback onNfcTagLoadAllSuccess");
            if (loadCallback != null) {
                String msg = locationReport.description;
                boolean shareLocation = locationReport.hasLocation;
                LocationAttachment locationAttachment = locationReport.attachment;
                boolean autoSend = locationReport.enabled;
                boolean showLabel = locationReport.visible;
                ((NfcTagLoadCallback) loadCallback).onNfcTagLoadAllSuccess(msg, shareLocation, locationAttachment, autoSend, showLabel);
            }
        } else if (!locationReport.enabled) {
            delegate.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "send callback onNfcTagLoadMessageOnlyForNonAutoSendMessage");
            if (loadCallback != null) {
                String msg = locationReport.description;
                NfcTagLoadCallback tagLoadCallback = (NfcTagLoadCallback) loadCallback;
                delegate.i(Pair.create("NFCBaseActivity", "onNfcTagLoadMessageOnlyForNonAutoSendMessage"), "APPLICATION|NFC_TAG", "Load message only completed for non auto send message");
                NFCBaseActivity activity1 = tagLoadCallback.activity;
                activity1.dismissProgressDialog();
                // The old progress dialog is dismissed before a new one is stored, and the message
                // is kept in tagPayload on the activity.
                activity1.progressDialog = DialogHelper.showProgressDialog(tagLoadCallback.context, 0, 2132018212);
                activity1.tagPayload = msg;
            }
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        delegate.d(Pair.create("CurrentNfcTagContentTask", "loadNfcTag"), "APPLICATION|NFC_TAG", "send callback onNfcTagStartLoading");
        NfcLoadCallback loadCallback = this.callback;
        if (loadCallback != null) {
            NfcTagLoadCallback tagLoadCallback = (NfcTagLoadCallback) loadCallback;
            delegate.i(Pair.create("NFCBaseActivity", "onNfcTagStartLoading"), "APPLICATION|NFC_TAG", "Nfc start loading");
            // The toast appears only when the callback asked to add location; the progress dialog
            // is shown in either case.
            boolean addLocation = tagLoadCallback.addLocation;
            Context context = tagLoadCallback.context;
            NFCBaseActivity activity = tagLoadCallback.activity;
            if (addLocation) {
                Toast.makeText(context, activity.getString(2132018213), 0).show();
            }
            // Dismissing first means the activity does not lose its reference to a still-visible
            // dialog when progressDialog is overwritten.
            activity.dismissProgressDialog();
            activity.progressDialog = DialogHelper.showProgressDialog(context, 0, 2132017954);
        }
    }
}
