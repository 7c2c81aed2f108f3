package geolocation2

import android.content.Context
import android.util.Pair
import app.di.PreferenceStore
import app.dispatch2.GeolocationIconsUnzipTask
import com.dormeren.smartms.lib.logger.Logger
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.OperationStatusDelegate
import net.gotev.uploadservice.ServerResponse

/**
 * Delegate of the geolocation icon pack download started by GeolocationPinManager.checkIconPackVersion:
 * on success the pack version becomes the local one, the pending retry is cleared and the archive is
 * unzipped (ViewActionTask kind 12, handleDownloadGeolocationIconsSuccess); on failure the version
 * stays in "geolocation_icon_pack_version_failed" for retryIconPackVersionUpdate.
 */
class BeaconEntry(
    private val manager: GeolocationPinManager,
    private val version: Int,
    private val context: Context,
    private val kind: Int
) : OperationStatusDelegate {

    override fun onCompleted(operationInfo: OperationInfo?, serverResponse: ServerResponse?) {
        Logger.i(Pair.create("GeolocationPinManager", "downloadGeolocationIconPack"), "GEOLOC_WHERE_ARE_YOU",
            "Geolocation icon pack version $version downloaded")
        val preferences = PreferenceStore.getPreferences(context)
        preferences.putInt("latest_geolocation_icon_pack_version", version)
        preferences.remove("geolocation_icon_pack_version_failed")
        GeolocationIconsUnzipTask()()
    }

    override fun onError(operationInfo: OperationInfo?, exception: Exception?) {
        Logger.e(Pair.create("GeolocationPinManager", "downloadGeolocationIconPack"), exception, "GEOLOC_WHERE_ARE_YOU",
            "Geolocation icon pack version $version download failed")
    }

    override fun onProgress(operationInfo: OperationInfo?) {
    }

    override fun onCancelled(operationInfo: OperationInfo?) {
    }
}
