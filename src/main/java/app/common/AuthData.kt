package app.common

import kotlinx.coroutines.launch
import app.mybusiness2.ProcessListFragment
import app.dialog.ProgressDialogs
import android.app.Activity
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.N
import androidx.lifecycle.viewModelScope
import aead.AesGcmSivKey
import aead.AesGcmSivParameters
import aead.Variant
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import app.process3.ProcessUriCoroutine
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import app.download.ExternalHttpConnection
import p9.SecretBytes
import app.model.values.FlagBase
import z1.LoadStateDefaults
import androidx.paging.LoadStates
import androidx.paging.LoadType
import kotlinx.coroutines.CoroutineScope

/**
 * The three state fields are reused for different purposes: paging load states, key-building
 * inputs, or an activity, fragment and process for the forward callback.
 */
class AuthData : STWForwardProcessCallback {
	var primaryState : Any? = null
	var secondaryState : Any? = null
	var tertiaryState : Any? = null

	/**
	 * Every load type starts as not loading.
	 */
	constructor() {
		val notLoading = LoadStateDefaults.notLoading
		primaryState = notLoading
		secondaryState = notLoading
		tertiaryState = notLoading
	}

	@Suppress("UNUSED_PARAMETER")
	constructor(mode: Int)

	@Throws(GeneralSecurityException::class)
	fun buildKey(): AesGcmSivKey {
		val params = primaryState as AesGcmSivParameters?
			?: throw GeneralSecurityException("Cannot build without parameters and/or key material")
		val keyMaterial = secondaryState as ExternalHttpConnection?
			?: throw GeneralSecurityException("Cannot build without parameters and/or key material")
		val keyBytes = (keyMaterial.delegate as SecretBytes).bytes
		if (params.keySizeBytes != keyBytes.size) throw GeneralSecurityException("Key size mismatch")

		val idRequirement = params.variant
		val outputPrefixType = Variant.NO_PREFIX

		// NO_PREFIX keys must not carry an id, and every other variant must carry one.
		if (idRequirement != outputPrefixType && (tertiaryState as Int?) == null)
			throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
		if (idRequirement == outputPrefixType && (tertiaryState as Int?) != null) {
			throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
		}

		when (idRequirement) {
			Variant.NO_PREFIX -> SecretBytes.fromBytes(ByteArray(0))
			// The prefix is 5 bytes: one marker byte followed by the id as a big-endian int. For
			// example, id 0x01020304 under TINK gives 01 01 02 03 04.
			Variant.CRUNCHY -> SecretBytes.fromBytes(
				ByteBuffer.allocate(1 + Integer.BYTES).put(0.toByte()).putInt(tertiaryState as Int)
					.array()
			)

			Variant.TINK -> SecretBytes.fromBytes(
				ByteBuffer.allocate(1 + Integer.BYTES).put(1.toByte()).putInt(tertiaryState as Int).array()
			)

			else -> throw IllegalStateException(
				"Unknown AesGcmSivParameters.Variant: " + (primaryState as AesGcmSivParameters).variant
			)
		}
		return AesGcmSivKey()
	}

	/**
	 * primaryState holds refresh, secondaryState holds prepend, and tertiaryState holds append.
	 * restoreStates, setStateFor and snapshotStates follow the same mapping.
	 */
	fun stateFor(loadType: LoadType): FlagBase? =
		when (loadType) {
			LoadType.REFRESH -> primaryState as FlagBase?
			LoadType.PREPEND -> secondaryState as FlagBase?
			LoadType.APPEND -> tertiaryState as FlagBase?
		}

	/**
	 * Restores the states from [states] into the internal state.
	 */
	fun restoreStates(states: LoadStates) {
		primaryState = states.refresh
		tertiaryState = states.append
		secondaryState = states.prepend
	}

	fun setStateFor(type: LoadType, state: FlagBase?) {
		when (type) {
			LoadType.PREPEND -> secondaryState = state
			LoadType.APPEND -> tertiaryState = state
			LoadType.REFRESH -> primaryState = state
		}
	}

	fun snapshotStates(): LoadStates =
		LoadStates(primaryState as FlagBase?, secondaryState as FlagBase?, tertiaryState as FlagBase?)

	override fun error(e: Error) {
		val error = e as MyBusinessError
		val activity = primaryState as Activity
		// The dialog is closed before the toast, so an error never leaves it showing.
		ProgressDialogs.dismissProgressDialog(activity)
		Toast.makeText(activity, 2132018346, 1).show()
	}

	override fun onSuccess(uri: Uri?) {
		val activity = primaryState as Activity
		// The dialog is dismissed before the null check, so a null URI still closes it.
		ProgressDialogs.dismissProgressDialog(activity)
		if (uri == null) {
			return
		} else {
			val fragment = secondaryState as ProcessListFragment
			val viewModel = fragment.mProcessViewModel
			val scope = viewModel.viewModelScope
			val stwProcess: STWProcess? = tertiaryState as STWProcess?
			val fragmentActivity = activity as N
			scope.launch(block = ProcessUriCoroutine(fragmentActivity, stwProcess, uri, null) as suspend CoroutineScope.() -> Unit)
			return
		}
	}
}
