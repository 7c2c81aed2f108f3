package app.player2;

import app.media.CommonUtil;
import android.bluetooth.BluetoothSocket;
import android.os.Vibrator;
import android.util.Pair;
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingChangedListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;
import alarm.audio.DradaVoPreparedListener;
import app.call5.CallManager;
import bluetooth.BluetoothSocketWorker;
import bluetooth.BluetoothClassicManager;
import app.util4.CollectionUtilsKt;
import java.util.HashSet;

/**
 * Runs one of the app's small jobs on its target, chosen by taskType: 10 stops the DradaVo alarm
 * vibration, 13 checks the MyBusiness sections view's visibility, 17 reads the Bluetooth button
 * socket until it closes, and any other type tells every session listener that the call
 * forwarding settings changed (CallManager, type 19). These are the live types of the R8-merged
 * RecordViewAnimationRunnable, as a class of their own (its other types, ExoPlayer / React Native
 * video / menu / drag internals, are built by no call).
 */
public final class TargetedRunnable implements Runnable {

    public final int taskType;
    public final Object target;

    public TargetedRunnable(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 10: {
                DradaVoPreparedListener preparedListener = (DradaVoPreparedListener) this.target;
                // getClass() throws NullPointerException when dradaVoAudio is null, before any
                // vibration is cancelled.
                preparedListener.dradaVoAudio.getClass();
                STWLoggerHelper.LOGGER.i(Pair.create("DradaVoAudioUtil", "stopVibrator"), "DradaVoAudio", "---stopVibrator");
                ((Vibrator) preparedListener.context.getSystemService("vibrator")).cancel();
                break;
            }
            case 13: {
                ((MyBusinessSectionsView) this.target).checkSectionViewVisibility();
                break;
            }
            case 17: {
                // Reads until the socket is null or disconnected, a read fails, no callbacks are
                // registered, or action handling is off. Each read takes at most 12 bytes, decoded
                // as UTF-8 and trimmed.
                BluetoothSocketWorker worker = (BluetoothSocketWorker) this.target;
                BluetoothSocket bluetoothSocket;
                try {
                    while(true) {
                        bluetoothSocket = worker.socket;
                        if(bluetoothSocket == null || !bluetoothSocket.isConnected()) {
                            break;
                        }
                        byte[] byteBuffer = new byte[12];
                        try {
                            int length = worker.inputStream.read(byteBuffer);
                            if (length < 0) {
                                worker.notifySocketClosed();
                                break;
                            }
                            String message = (new String(byteBuffer, 0, length, Charset.forName("UTF-8"))).trim();
                            Set callbacks = worker.eventCallbacks;

                            if (callbacks == null || callbacks.isEmpty()) {
                                com.dormeren.smartms.lib.hardware.logger.Logger.error("BluetoothSocketWorker", " mClassicBluetoothEventCallback is null");
                            } else {
                                com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", " readMessage = " + message);
                                if (worker.shouldHandleActions()) {
                                    BluetoothClassicManager.getInstance();
                                    StringBuilder builder;
                                    if (BluetoothClassicManager.getStopCommands().contains(message)) {
                                        // A stop command within 100 ms of an earlier stop command
                                        // is dropped. The continue skips the buffer and timestamp
                                        // update, so the window counts from the first one.
                                        // Example: stop at 0 ms, again at 80 ms is ignored, again
                                        // at 150 ms is handled.
                                        if (!worker.buff.isEmpty()) {
                                            BluetoothClassicManager.getInstance();
                                            if (BluetoothClassicManager.getStopCommands().contains(worker.buff) && System.currentTimeMillis() - worker.time <= 100L) {
                                                builder = new StringBuilder();
                                                builder.append("readMessage, ignore Release PTT action, because already received with  ");
                                                builder.append(worker.buff);
                                                com.dormeren.smartms.lib.hardware.logger.Logger.error("BluetoothSocketWorker", builder.toString());
                                                continue;
                                            }
                                        }

                                        com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "readMessage is recognized as Release PTT action ");
                                        // While running, presses and releases go to the
                                        // custom-accessory notifications instead of the button
                                        // ones.
                                        if (worker.isRunning) {
                                            worker.notifyCustomAccessoryReleased();
                                        } else {
                                            worker.notifyButtonReleased();
                                        }
                                    } else {
                                        BluetoothClassicManager.getInstance();
                                        if (BluetoothClassicManager.getStartCommands().contains(message)) {
                                            if (!worker.buff.isEmpty()) {
                                                BluetoothClassicManager.getInstance();
                                                if (BluetoothClassicManager.getStartCommands().contains(worker.buff) && System.currentTimeMillis() - worker.time <= 100L) {
                                                    builder = new StringBuilder();
                                                    builder.append("ignore Push PTT action, because already recived with  ");
                                                    builder.append(worker.buff);
                                                    com.dormeren.smartms.lib.hardware.logger.Logger.error("BluetoothSocketWorker", builder.toString());
                                                    continue;
                                                }
                                            }

                                            com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "readMessage is recognized as Push PTT action");
                                            if (worker.isRunning) {
                                                worker.notifyCustomAccessoryPressed();
                                            } else {
                                                worker.notifyButtonPressed();
                                            }
                                        } else {
                                            BluetoothClassicManager.getInstance();
                                            if (BluetoothClassicManager.getEmergencyStartCommands().contains(message)) {
                                                com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "readMessage is recognized as Push SOS action ");
                                                worker.notifySOSButtonPressed();
                                            } else {
                                                BluetoothClassicManager.getInstance();
                                                if (BluetoothClassicManager.getEmergencyStopCommands().contains(message)) {
                                                    com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "readMessage is recognized as Release SOS action");
                                                    worker.notifySOSButtonReleased();
                                                } else {
                                                    BluetoothClassicManager.getInstance();
                                                    HashSet nextCommands = BluetoothClassicManager.pendingCommands;
                                                    // Defaults are written into the shared set only when
                                                    // it is empty, so they stay for later reads. The
                                                    // previous-channel set below works the same way.
                                                    if (nextCommands.isEmpty()) {
                                                        nextCommands.add("+PTTB1=P");
                                                        nextCommands.add("CH_DOWN=P");
                                                    }

                                                    if (CollectionUtilsKt.toHashSet(nextCommands).contains(message)) {
                                                        com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "readMessage is recognized as NEXT action ");
                                                        worker.notifySwitchToNextChannel();
                                                    } else {
                                                        BluetoothClassicManager.getInstance();
                                                        HashSet previousCommands = BluetoothClassicManager.pendingCommandSet;
                                                        if (previousCommands.isEmpty()) {
                                                            previousCommands.add("+PTTB2=P");
                                                            previousCommands.add("CH_UP=P");
                                                        }

                                                        if (CollectionUtilsKt.toHashSet(previousCommands).contains(message)) {
                                                            com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "readMessage is recognized as Previous action");
                                                            worker.notifySwitchToPreviousChannel();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Every handled message is stored, including unrecognised
                                    // ones. So stop, then any other message, then stop within 100
                                    // ms handles the second stop.
                                    worker.buff = message;
                                    worker.time = System.currentTimeMillis();
                                    continue;
                                }

                                // Action handling is off here, and the break below ends the reader
                                // thread.
                                com.dormeren.smartms.lib.hardware.logger.Logger.error("BluetoothSocketWorker", "read bluetooth socket : application is mute ");
                            }
                            break;
                        } catch (IOException e) {
                            worker.notifySocketClosed();
                            break;
                        }
                    }
                } catch (Throwable e) {
                    // On any throwable the stream is closed before rethrowing. A normal exit
                    // closes it after the loop, and close failures are only logged.
                    InputStream stream = worker.inputStream;
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException closeException) {
                            com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "unable to close inputstream");
                        }
                    }
                    throw e;
                }

                InputStream inputStream1 = worker.inputStream;
                if(inputStream1 == null) {
                    break;
                } else {
                    try {
                        inputStream1.close();
                    } catch (IOException e) {
                        com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "unable to close inputstream");
                    }
                    break;
                }
            }
            default: {
                // Every session listener is told that call forwarding settings changed.
                Iterator iterator = CommonUtil.copyToHashSet(((CallManager) this.target).activeSessionListeners).iterator();

                while(iterator.hasNext()) {
                    ((STWCallForwardingChangedListener)iterator.next()).onCallForwardingSettingsChanged();
                }
            }
        }
    }
}
