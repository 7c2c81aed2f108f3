/*
 * Keeps the helper's device list and its published output options in step with wired headsets and
 * Bluetooth devices as the system reports them added or removed. Each added device is matched
 * against outputOptionList by address. A new one is appended, and if no option of its kind exists
 * yet, an option is appended to outputOptionsState. Removal takes the device off the list, prunes
 * the matching options and runs the unplug or disconnect callback.
 */
package app.audio2

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.os.Build
import android.util.Pair
import androidx.annotation.RequiresApi
import app.media.AudioHelper2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.audio.AudioOutputOption
import kotlinx.coroutines.flow.update

@RequiresApi(Build.VERSION_CODES.M)
class DeviceChangeCallback(val helper: NewApiAudioHelper) : AudioDeviceCallback()
{
    override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?)
    {
        if (addedDevices != null)
        {
            // Only wired headsets and Bluetooth devices are kept, so any other device in the batch
            // changes neither the list nor the options.
            val outputDevices = addedDevices.toList().filter {
                AudioHelper2.isWiredHeadset(it) || AudioHelper2.isBluetoothDevice(it)
            }
            outputDevices.forEach { outputDevice ->
                val addedDeviceNameWithAddress = addedDevices.toList().map { it.productName.toString() + "->" + it.address }
                // The logged text lists every device in the batch, not just outputDevice, and is
                // written once per kept device.
                STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "onAudioDevicesAdded"), "VOIP_AUDIO", "addedDeviceNameWithAddress: $addedDeviceNameWithAddress" )
                val deviceExist = helper.outputOptionList.filter {
                    // Two devices with empty addresses count as the same device, so a second wired
                    // headset with an empty address is skipped while the first is listed.
                    it.address == outputDevice.address || (it.address.isEmpty() && outputDevice.address.isEmpty())
                }.isNotEmpty()
                if (!deviceExist)
                {
                    helper.outputOptionList.add(outputDevice)
                    if (AudioHelper2.isWiredHeadset(outputDevice))
                    {
                        // At most one type 2 option is added however many headsets arrive, and its
                        // active flag is read from isWiredHeadsetActive at the moment of adding.
                        if (helper.outputOptionsState.value.none { it.audioOutputType == 2 })
                        {
                            helper.outputOptionsState.update {
                                ArrayList(it).apply {
                                    add(AudioOutputOption.HeadsetAudioOption(helper.isWiredHeadsetActive()))
                                }
                            }
                        }
                        // Runs for every newly listed headset, even when a type 2 option already
                        // existed, unlike the Bluetooth callback below, which runs only when a new
                        // type 3 option is added.
                        helper.headsetPluggedCallback?.invoke()
                    }
                    if (AudioHelper2.isBluetoothDevice(outputDevice))
                    {
                        if (helper.outputOptionsState.value.none { it.audioOutputType == 3 })
                        {
                            helper.outputOptionsState.update {
                                ArrayList(it).apply {
                                    add(AudioOutputOption.BluetoothAudioOutput(outputDevice.productName.toString(), helper.isBluetoothActive()))
                                }
                            }
                            helper.bluetoothConnectedCallback?.invoke()
                        }
                    }
                }
            }
        }
    }

    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?)
    {
        if (removedDevices != null)
        {
            // Each removed device is handled whatever its type; the address match below decides
            // whether anything happens.
            removedDevices.forEach { outputDevice ->
                val removedDeviceNameWithAddress = helper.outputOptionList.filter { it.address == outputDevice.address }.map { it.productName.toString() + "->" + it.address }
                if (helper.outputOptionList.filter { it.address == outputDevice.address }.isNotEmpty())
                {
                    STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "onAudioDevicesRemoved"), "VOIP_AUDIO", "removedDeviceNameWithAddress: $removedDeviceNameWithAddress" )
                    helper.outputOptionList.remove(outputDevice)
                    if (AudioHelper2.isBluetoothDevice(outputDevice))
                    {
                        // Type 3 options are dropped only once no other Bluetooth device is
                        // still listed in outputOptionList. The options to remove are read from
                        // outputOptionsFlow, not from the list being updated.
                        if (helper.outputOptionList.none { AudioHelper2.isBluetoothDevice(it) && it.address != outputDevice.address })
                        {
                            helper.outputOptionsState.update {
                                ArrayList(it).apply {
                                    helper.outputOptionsFlow.value.filter { it.audioOutputType == 3 }.forEach { option ->
                                        remove(option)
                                    }
                                }
                            }
                        }
                        helper.bluetoothDisconnectedCallback?.invoke()
                    }
                    if (AudioHelper2.isWiredHeadset(outputDevice))
                    {
                        // Every type 2 option is dropped on any headset removal, with no check for
                        // other headsets still listed.
                        helper.outputOptionsState.update {
                            ArrayList(it).apply {
                                helper.outputOptionsFlow.value.filter { it.audioOutputType == 2 }.forEach { option ->
                                    remove(option)
                                }
                            }
                        }
                        helper.headsetUnpluggedCallback?.invoke()
                    }
                }
            }
        }
    }
}
