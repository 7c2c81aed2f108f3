package com.dormeren.smartms.start;

import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The device the app's tests and start command run it on, under Robolectric. The device's native libraries (the
 * VoIP and messaging user agents, MIKEY-SAKKE, SQLCipher) do not exist on this machine: Robolectric instruments
 * their JNI classes, so System.loadLibrary is a no-op there; the VoIP library's natives answer through HostVoip*
 * (a plain stand-in: registration, calls, floor control), SQLCipher's JNI runs on Robolectric's host SQLite
 * (HostSqlCipher), and the other natives answer default values. The device is encrypted and locked (HostDevice),
 * as the app requires. Native graphics draw the screens' real pixels.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(instrumentedPackages = {"com.dormeren.smartms.voip.", "com.dormeren.mikeysakke.", "com.dormeren.smartms.messaging.ua.",
        "com.dormeren.smartms.messaging.UA", "com.dormeren.smartms.messaging.RegisterParameters",
        "com.dormeren.smartms.lib.security.NativeRootShellUtil", "net.zetetic.database."},
        shadows = {HostSqlCipher.class, HostDevice.EncryptedStorage.class, HostDevice.ScreenLock.class,
                HostDevice.NoRestrictions.class,
                HostVoip.VoipLog.class, HostVoip.Ua.class, HostVoip.CallNative.class, HostVoip.Rtp.class,
                HostVoip.MonpUa.class, HostVoip.MonpCall.class,
                HostVoip.VoipConfiguration.class, HostVoip.VoipTagRetriever.class, HostVoip.VoipPlaylistEntry.class,
                HostVoip.VoipPlayer.class,
                HostVoipParameters.CallParameters.class, HostVoipParameters.RegisterParams.class,
                HostVoipEnums.CallHangup.class, HostVoipEnums.CallRejectReason.class, HostVoipEnums.Event.class,
                HostVoipEnums.MediaType.class, HostVoipEnums.SessionSipPriority.class, HostVoipEnums.SessionType.class,
                HostVoipEnums.SrtpKeyingProtocol.class, HostVoipEnums.Transport.class, HostVoipEnums.UtilsCheck.class,
                HostVoipEnums.VideoCaptureSource.class, HostVoipEnums.AudioIo.class, HostVoipEnums.AudioLibraryType.class,
                HostVoipEnums.AudioPanning.class, HostVoipEnums.CallDtmf.class, HostVoipEnums.CallFloorControlDenyReason.class,
                HostVoipEnums.CallFloorControlEvent.class, HostVoipEnums.CallFloorControlRevokeReason.class,
                HostVoipEnums.CallFloorControlState.class, HostVoipEnums.CallGeolocation.class, HostVoipEnums.CallMbmsEvent.class,
                HostVoipEnums.CallMcpttEvent.class, HostVoipEnums.CallMediaEvent.class, HostVoipEnums.CallParticipantState.class,
                HostVoipEnums.CallSrtpKeySuite.class, HostVoipEnums.CallState.class, HostVoipEnums.CallStoppedReason.class,
                HostVoipEnums.FilePlayerEvent.class, HostVoipEnums.FileTag.class, HostVoipEnums.UaDialogError.class,
                HostVoipEnums.UaEvent.class, HostVoipEnums.VideoCodec.class})
public abstract class OnHost {
}
