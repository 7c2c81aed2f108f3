package app.geolocation.map

import app.dialog.DialogHelper
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Pair
import android.view.View
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import app.location.LocationListenerAdapter
import app.map2.MapLocation
import app.map3.BaseMapBuilder
import app.util.CommonUtil
import app.util.DialogActionListener
import app.util.DialogClickListener3
import app.util.PermissionUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlin.jvm.internal.Ref
import map.model.MapEventListener
import androidx.appcompat.app.AlertDialog
import java.util.concurrent.TimeUnit

/**
 * Base class for map screens. It handles location permission, the location-settings dialog and
 * location update registration.
 */
abstract class BaseMapFragment : Fragment(), MapEventListener {

    var mapPresenter: BaseMapBuilder? = null

    private var locationManager: LocationManager? = null

    var lastLocation: Location? = null

    /**
     * Indicates whether the user has requested the location setting dialog or not.
     */
    var isGpsRequested = false
    /**
     * This listener is used to permit location changes in listener.
     */
    var locationListener: LocationListenerAdapter? = null

    var locationDialog: AlertDialog? = null

    /** When the map last finished loading (camera idle); subclasses time their first re-framing from it. */
    protected var mapLoadedTimestamp: Long = 0

    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // Granted location permissions start the geolocation and show the map controls
        // (onPermissionResult takes a visibility); refused ones hide them.
        if (hasLocationPermissions()) {
            startGeolocation()
            onPermissionResult(View.VISIBLE)
        } else {
            onPermissionResult(View.GONE)
        }
    }

    /**
     * Records the time at which the map finished loading.
     */
    override fun onCameraIdle() {
        // Set when the camera goes idle, which this class treats as the map having finished
        // loading.
        mapLoadedTimestamp = System.currentTimeMillis()
        STWLoggerHelper.LOGGER.d(Pair.create("BaseMapFragment", "handleMapLoaded"), "GEOLOCATION",
            "mMapLoadedTimestamp : $mapLoadedTimestamp")
    }



    var activityListener: MapContainerCallbacks? = null

    /**
     * Called when location changes.
     *
     * @param location the new location
     */
    abstract fun onLocationChanged(location: Location)

    /**
     * Called when location provider changes.
     *
     * @param provider the location provider name.
     * @param latitude the new latitude
     * @param longitude the new longitude
     * @param accuracy the location accuracy
     */
    abstract fun onProviderLocationChanged(provider: String?, latitude: Double, longitude: Double, accuracy: Float)

    /**
     * Manages what should be done when permission is validated/invalidated.
     */
    abstract fun onPermissionResult(permissionRequestCode: Int)

    /**
     * Manage what should be done on geolocation ready.
     */
    abstract fun onGeolocationReady()

    abstract fun onGeolocationStopped()
    abstract fun isLocationSettingEnabled(): Boolean

    /**
     * @param geolocationMandatory to show an alert cannot be dismissed
     * @param onSuccessAction function invoked in case the user decides to go forward
     * @param onErrorAction function invoked in case the user decides to cancel the dialog box
     *
     * @return true if the geolocation is enabled on the device, otherwise false
     **/
    fun handleLocationAvailability(
        geolocationMandatory: Boolean,
        onSuccessAction: ((skipLocation: Boolean) -> Unit)?,
        onErrorAction: (() -> Unit)?
    ): Boolean {
        // Shows the dialog only when location is off in device settings and no dialog already
        // exists. It returns the settings state either way.
        val isLocationInDeviceSettingsEnabled = CommonUtil.isLocationEnabled(requireContext())
        STWLoggerHelper.LOGGER.d(Pair.create("BaseMapFragment", "handleLocationAvailability"), "GEOLOCATION", "isLocationInDeviceSettingsEnabled = $isLocationInDeviceSettingsEnabled")
        // The check for locationDialog == null stops a second dialog from stacking on top of one
        // already shown.
        if (!isLocationInDeviceSettingsEnabled && locationDialog == null) {
            val isGpsLocationProviderEnabled = getLocationManager()?.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val isNetworkLocationProviderEnabled =
                getLocationManager()?.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            // Passed by reference so the click listener reads the skip flag set while the button
            // is chosen.
            val skipGeolocation = Ref.BooleanRef()
            // The skip option is offered only when a GPS or network provider is enabled and IM
            // sending is available. Otherwise the default negative button is used.
            val negativeButtonRes = if(isGpsLocationProviderEnabled == true ||
                isNetworkLocationProviderEnabled == true) {
                val imSendingEnabled = mapPresenter?.viewModel?.isImSendingAvailable2() ?: false
                // in case if provider enabled then set skipButton as true
                skipGeolocation.element = imSendingEnabled
                if (imSendingEnabled) 2132018039 else 2132018559
            } else {
                2132018559
            }

            locationDialog = DialogHelper.showConfirmDialog(
                requireContext(),
                2132019258,
                2132017552,
                2132017770,
                negativeButtonRes,
                !geolocationMandatory,
                DialogActionListener(this, 10),
                DialogClickListener3(this, onSuccessAction, 4, skipGeolocation)
            )
            // Canceling the dialog runs onErrorAction, which is not the same as the success path.
            locationDialog?.setOnCancelListener(MapDialogCancelListener(this, onErrorAction))
        }
        return isLocationInDeviceSettingsEnabled
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The container callbacks are set only when the host context implements them. Otherwise
        // they stay null.
        if (context is MapContainerCallbacks)
            activityListener = context
    }


    override fun onDestroy() {
        STWLoggerHelper.LOGGER.e(Pair.create("BaseMapFragment", "onDestroy"), "GEOLOCATION", "init on destroy")
        // Location updates are removed here so the listener does not outlive the fragment.
        mapPresenter?.clear()
        locationListener?.let {
            getLocationManager()?.removeUpdates(it)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.d(Pair.create("BaseMapFragment", "initGeolocation"), "GEOLOCATION", "init geolocation")
        // Geolocation is started again on each resume, but only if permission is granted and the
        // location setting is enabled.
        if (hasLocationPermissions()) {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseMapFragment", "initGeolocation"), "GEOLOCATION", "permission enabled")
            if (isLocationSettingEnabled()) {
                STWLoggerHelper.LOGGER.d(Pair.create("BaseMapFragment", "initGeolocation"), "GEOLOCATION", "location setting enabled")
                startGeolocation()
            }
        }
    }

    /**
     * Starts geolocation by permitting location tracking and updates, and then start geolocation tracking.
     */
    fun startGeolocation() {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseMapFragment", "startGeolocation"), "GEOLOC_WHERE_ARE_YOU", " start Geolocation ")

        // Quits when no location manager is available.
        val locationManager = getLocationManager() ?: return
        try {
            val providerCriteria = Criteria()
            providerCriteria.accuracy = Criteria.ACCURACY_FINE
            providerCriteria.isSpeedRequired = true
            providerCriteria.speedAccuracy = Criteria.ACCURACY_HIGH
            providerCriteria.horizontalAccuracy = Criteria.ACCURACY_HIGH
            // Two registrations share one listener: a criteria-based provider on the main looper,
            // and the GPS provider. Both use a 3 s interval and no minimum distance.
            getLocationManager()?.requestLocationUpdates(LOCATION_UPDATE_INTERVAL_MS, 0.0f, providerCriteria,
                locationListener
                    ?: LocationListenerAdapter(this, 1).also { locationListener = it }, Looper.getMainLooper())
            getLocationManager()?.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL_MS, 0.0f,
                locationListener
                    ?: LocationListenerAdapter(this, 1).also { locationListener = it })
        } catch (exception: SecurityException) {
            STWLoggerHelper.LOGGER.e(Pair.create("BaseMapFragment", "startGeolocation"), exception.message!!, "GEOLOC_WHERE_ARE_YOU")
            return
        }
    }



    /**
     * Cached after the first lookup. This needs an attached activity because requireActivity
     * throws otherwise.
     */
    fun getLocationManager(): LocationManager? {
        if (locationManager == null)
            locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /*
         * Check all conditions for location sharing.
         */
        STWLoggerHelper.LOGGER.d(Pair.create("BaseMapFragment", "checkLocationPermission"), "GEOLOCATION", "check location permissions")
        val accessFineLocationPermissionGranted =
            PermissionUtil.hasPermission(requireContext(), ACCESS_FINE_LOCATION)
        val accessCoarseLocationPermissionGranted =
            PermissionUtil.hasPermission(requireContext(), ACCESS_COARSE_LOCATION)

        // A request is made if either fine or coarse location permission is missing.
        if (!accessFineLocationPermissionGranted || !accessCoarseLocationPermissionGranted) {
            // When a rationale should be shown, the system request is launched. Otherwise a custom
            // permission dialog is shown.
            if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                STWLoggerHelper.LOGGER.d(Pair.create("BaseMapFragment", "checkLocationPermission"), "GEOLOCATION",
                    "Request access fine & access coarse location permissions for marshmallow device => " +
                            "accessFineLocationPermissionGranted = $accessFineLocationPermissionGranted - " +
                            "accessCoarseLocationPermissionGranted = $accessCoarseLocationPermissionGranted")
                permissionLauncher.launch(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION))
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("BaseMapFragment", "checkLocationPermission"), "GEOLOCATION",
                    "Show location permission dialog")
                PermissionUtil.showRequestPermissionDialog(requireActivity(), arrayOf(getString(2132018757)),
                    0, null)
            }
        }
    }


    /**
     * Indicates whether the application has the required location permission
     * (coarse from Android 12 on, otherwise both fine and coarse)
     * @return true for granted, else false
     */
    fun hasLocationPermissions(): Boolean {
        /*
         * Check the permission to know if the location permission is granted or no.
         */
        val accessFineLocationPermissionGranted = PermissionUtil.hasPermission(requireActivity(), ACCESS_FINE_LOCATION)
        val accessCoarseLocationPermissionGranted = PermissionUtil.hasPermission(requireActivity(), ACCESS_COARSE_LOCATION)
        STWLoggerHelper.LOGGER.d(Pair.create("BaseMapFragment", "checkPermissions"), "GEOLOCATION", "accessFineLocationPermissionGranted : $accessFineLocationPermissionGranted")
        STWLoggerHelper.LOGGER.d(Pair.create("BaseMapFragment", "checkPermissions"), "GEOLOCATION", "accessCoarseLocationPermissionGranted : $accessCoarseLocationPermissionGranted")
        // From Android 12 (S) on, coarse permission alone is enough. Before that, both are needed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            accessCoarseLocationPermissionGranted
        } else {
            accessFineLocationPermissionGranted && accessCoarseLocationPermissionGranted
        }
    }

    /**
     * Loads details of MapLocation
     *
     * @return the detail of a LocationMarker.
     */
    open suspend fun getDetailFromMapLocation(mapLocation: MapLocation?): MapLocation? {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseMapFragment", "getDetailFromMapLocation"), "GEOLOCATION", "map location $mapLocation")
        // Returns null when no presenter is set.
        return mapPresenter?.loadMarkerDetails(mapLocation)
    }

    companion object {

        /**
         * Indicates the location refresh period.
         */
        private val LOCATION_UPDATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(3)
    }
}
