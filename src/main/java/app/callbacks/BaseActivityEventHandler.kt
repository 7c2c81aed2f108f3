/*
 * Receives MainEvents for a BaseActivity, logs each action and, unless a logout is in progress,
 * handles the return-to-login, exit and video-streaming-header actions before passing the event on
 * to the activity's onMainEventReceived. During a logout every other action is only logged and
 * never reaches the activity.
 */
package app.callbacks

import android.content.Intent
import android.util.Pair.create
import app.eventbus.EventObserver
import events.MainEvent
import app.main.AccountServiceManager
import app.util.StringUtils
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.activity.ExitActivity
import com.dormeren.smartms.ui.activity.MainActivity

class BaseActivityEventHandler(val activity: BaseActivity) : EventObserver<MainEvent>(MainEvent::class.java) {

    // Only MainEvents reach it; the bus's other events (BusEvent) go to their own observers.
    override fun onMessageEvent(event: MainEvent) {
        LOGGER.d(
            create(
                "BaseActivity",
                "onMessageEvent"
            ),
            "MESSAGE",
            "event received with action = ${event.action}"
        )

        // While logging out only the exit (2054) and return-to-login (2055) actions are handled
        if (AccountServiceManager.getInstance()!!.logoutInProgress && event.action != 2054 && event.action != 2055) {
            // An event ignored here also skips onMainEventReceived.
            LOGGER.i(
                create(
                    "BaseActivity",
                    "onMessageEvent"
                ),
                "APPLICATION",
                "LogoutTask is running : ignore others actions "
            )
        } else {
            // Actions other than 2055, 2054 and 2060 have no case here and go straight to
            // onMainEventReceived below.
            when (event.action) {
                2055 -> {
                    LOGGER.d(
                        create(
                            "BaseActivity",
                            "onMessageEvent"
                        ),
                        "MESSAGE",
                        "RETURN_TO_LOGIN "
                    )
                    // Starts MainActivity with a plain intent and no flags; this activity is not
                    // finished here.
                    activity.startActivity(
                        Intent(
                            activity,
                            MainActivity::class.java
                        )
                    )
                }

                // After exitApplication returns, the event is still forwarded to
                // onMainEventReceived below.
                2054 -> ExitActivity.exitApplication(
                    activity
                )

                2060 -> {
                    LOGGER.d(
                        create(
                            "BaseActivity",
                            "onMessageEvent"
                        ),
                        "VOIP",
                        "Action : DISPLAY_VIDEO_STREAMING_HEADER_BAR "
                    )
                    // The payload must be a String: a null or empty value returns early, which
                    // also skips onMainEventReceived, and any other type fails the cast with
                    // ClassCastException.
                    val data = event.data
                    if (data == null) {
                        LOGGER.w(
                            create(
                                "BaseActivity",
                                "onMessageEvent"
                            ),
                            "VOIP",
                            " DISPLAY_VIDEO_STREAMING_HEADER_BAR data is null"
                        )
                        return
                    } else if (StringUtils.isEmpty(
                            data as String
                        )
                    ) {
                        LOGGER.w(
                            create(
                                "BaseActivity",
                                "onMessageEvent"
                            ),
                            "VOIP",
                            " DISPLAY_VIDEO_STREAMING_HEADER_BAR data is empty"
                        )
                        return
                    }
                    // The string's content is not passed on; it only gates this call, which is
                    // skipped when the header bar is null.
                    activity.mVideoStreamingHeaderBar?.initSession()
                }
            }
            activity.onMainEventReceived(event)
        }
    }
}
