/*
 * Keeps a push-to-talk button's shown state in step with floor-control events for a call. Most
 * callbacks read the push-button state from the call itself after casting it to STWPTTCall. They
 * log that state next to the event's session status and hand it to the view, but only while the
 * view is VISIBLE. The release callback sets a fixed state of 1 without reading the call, and the
 * owner-update callback only logs. Two callbacks do nothing at all.
 */
package app.voip.ui;

import text.StringFormatter;
import logging.LogHelper;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.voip.BasePushButtonView;

/**
 * Holds one view for its whole life. Every callback that updates state writes to that same view,
 * so registering one listener per button keeps the updates apart.
 */
public final class FloorControlListener implements PocFloorControlEventListener {
            public final BasePushButtonView view;

            public FloorControlListener(final BasePushButtonView view) {
            this.view = view;
        }

            /**
             * Intentionally empty: a change of active call leaves the button as it is.
             */
            @Override
            public final void onActivePTTCallChanged() {
            }

            @Override
            public final void onFloorControlDeny(STWVCall voipCall, int sessionStatus) {
            // Precondition: voipCall must be an STWPTTCall, or the cast throws ClassCastException;
            // a null call fails when getPushButtonState is invoked. The state read here, not
            // sessionStatus, is what drives the button.
            final int pushButtonState = ((STWPTTCall) voipCall).getPushButtonState();
            final STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            // Both numbers go into the log so the event's sessionStatus can be compared with the
            // call's own state. For example, sessionStatus 3 with a call state of 2 logs
            // "pushButtonStatus = 3 - pushButtonStatusFromCall 2", and the button is set to 2.
            String message = StringFormatter.concat("pushButtonStatus = ", sessionStatus, " - pushButtonStatusFromCall ", pushButtonState);
            logger.d(Pair.create("BasePushButtonView", "onFloorControlDeny"), "VOIP|VOIP_Walkie_Talkie", message);
            final BasePushButtonView pushButtonView = this.view;
            // A view that is INVISIBLE or GONE is not updated, so it keeps its old state until a
            // later event arrives while it is VISIBLE.
            if (pushButtonView.getVisibility() == View.VISIBLE) {
            pushButtonView.setPushButtonState(pushButtonState);
        }
        }

            @Override
            public final void onFloorControlGranted(STWVCall voipCall, int sessionStatus, boolean local) {
            // The local flag is neither logged nor used; the granted state comes only from the
            // call.
            final int pushButtonState = ((STWPTTCall) voipCall).getPushButtonState();
            final STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            String message = StringFormatter.concat("pushButtonStatus = ", sessionStatus, " - pushButtonStatusFromCall ", pushButtonState);
            logger.d(Pair.create("BasePushButtonView", "onFloorControlGranted"), "VOIP|VOIP_Walkie_Talkie", message);
            final BasePushButtonView pushButtonView = this.view;
            if (pushButtonView.getVisibility() == View.VISIBLE) {
            pushButtonView.setPushButtonState(pushButtonState);
        }
        }

            @Override
            public final void onFloorControlIdle(STWVCall voipCall, int sessionStatus) {
            final int pushButtonState = ((STWPTTCall) voipCall).getPushButtonState();
            final STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            String message = StringFormatter.concat("pushButtonStatus = ", sessionStatus, " - pushButtonStatusFromCall ", pushButtonState);
            logger.d(Pair.create("BasePushButtonView", "onFloorControlIdle"), "VOIP|VOIP_Walkie_Talkie", message);
            final BasePushButtonView pushButtonView = this.view;
            // Same visibility guard as the other handlers: an idle event received while the button
            // is hidden is dropped, not queued.
            if (pushButtonView.getVisibility() == View.VISIBLE) {
            pushButtonView.setPushButtonState(pushButtonState);
        }
        }

            @Override
            public final void onFloorControlRelease(STWVCall voipCall, int sessionStatus) {
            final STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            // Only a fixed text is logged here; neither the sessionStatus nor the call's state is
            // read.
            String message = "onFloorControlRelease";
            logger.d(Pair.create("BasePushButtonView", "onFloorControlRelease"), "VOIP|VOIP_Walkie_Talkie", message);
            final BasePushButtonView pushButtonView = this.view;
            if (pushButtonView.getVisibility() == View.VISIBLE) {
            // The button is set to the fixed state 1 instead of the value from the call. This
            // makes release the one floor event that does not depend on the call's current
            // push-button state.
            pushButtonView.setPushButtonState(1);
        }
        }

            @Override
            public final void onFloorControlRequest(STWVCall voipCall, int sessionStatus) {
            // Same cast precondition as the other handlers: a call that is not an STWPTTCall
            // throws before anything is logged.
            final int pushButtonState = ((STWPTTCall) voipCall).getPushButtonState();
            final STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            String message = StringFormatter.concat("pushButtonStatus = ", sessionStatus, " - pushButtonStatusFromCall ", pushButtonState);
            logger.d(Pair.create("BasePushButtonView", "onFloorControlRequest"), "VOIP|VOIP_Walkie_Talkie", message);
            final BasePushButtonView pushButtonView = this.view;
            if (pushButtonView.getVisibility() == View.VISIBLE) {
            pushButtonView.setPushButtonState(pushButtonState);
        }
        }

            @Override
            public final void onFloorControlRevoke(STWVCall voipCall, int sessionStatus) {
            // A revoke is handled like any other state change: the call's current state is shown,
            // and nothing here resets the button.
            final int pushButtonState = ((STWPTTCall) voipCall).getPushButtonState();
            final STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            String message = StringFormatter.concat("pushButtonStatus = ", sessionStatus, " - pushButtonStatusFromCall ", pushButtonState);
            logger.d(Pair.create("BasePushButtonView", "onFloorControlRevoke"), "VOIP|VOIP_Walkie_Talkie", message);
            final BasePushButtonView pushButtonView = this.view;
            if (pushButtonView.getVisibility() == View.VISIBLE) {
            pushButtonView.setPushButtonState(pushButtonState);
        }
        }

            @Override
            public final void onFloorControlTaken(STWVCall voipCall, int sessionStatus, boolean local, String tokenPhoneNumber, int token) {
            // The local flag, tokenPhoneNumber and token are ignored; only the call's push-button
            // state reaches the view.
            final int pushButtonState = ((STWPTTCall) voipCall).getPushButtonState();
            final STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            String message = StringFormatter.concat("pushButtonStatus = ", sessionStatus, " - pushButtonStatusFromCall ", pushButtonState);
            logger.d(Pair.create("BasePushButtonView", "onFloorControlTaken"), "VOIP|VOIP_Walkie_Talkie", message);
            final BasePushButtonView pushButtonView = this.view;
            if (pushButtonView.getVisibility() == View.VISIBLE) {
            pushButtonView.setPushButtonState(pushButtonState);
        }
        }

            @Override
            public final void onFloorControlUpdated(STWVCall voipCall, String floorOwnerId) {
            final STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            String message = "Floor owner id updated";
            logger.d(Pair.create("BasePushButtonView", "onFloorControlUpdated"), "VOIP", message);
        }

            @Override
            public final void onNewFloorControlStatus(STWVCall voipCall, int sessionStatus) {
            // A generic status change also reads the state from the call, so the shown state
            // always mirrors the call rather than the sessionStatus argument.
            final int pushButtonState = ((STWPTTCall) voipCall).getPushButtonState();
            final STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            String message = StringFormatter.concat("pushButtonStatus = ", sessionStatus, " - pushButtonStatusFromCall ", pushButtonState);
            logger.d(Pair.create("BasePushButtonView", "onNewFloorControlStatus"), "VOIP|VOIP_Walkie_Talkie", message);
            final BasePushButtonView pushButtonView = this.view;
            if (pushButtonView.getVisibility() == View.VISIBLE) {
            pushButtonView.setPushButtonState(pushButtonState);
        }
        }

            /**
             * Intentionally empty: talking in another channel does not change this button.
             */
            @Override
            public final void onNotifyUserTalkingInOtherChannel() {
        }
        }
