/*
 * Refreshes a push-to-talk button whenever a participant connects, joins, leaves, goes on hold,
 * reconnects or resumes. Each of these six handlers checks the same things in the same order. A
 * null call logs a warning, and an empty userId also logs a warning. Otherwise the call's
 * push-button state is copied to the view, but only while the view is VISIBLE. The invite, reached
 * and refused callbacks do nothing.
 */
package app.voip.ui;

import app.util.StringUtils;

import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.voip.BasePushButtonView;

/**
 * Bound to one view at construction; every updating handler writes only to that view.
 */
public final class SessionParticipantListener implements SessionParticipantEventListener {
            public final BasePushButtonView view;

            public SessionParticipantListener(BasePushButtonView view) {
            this.view = view;
        }

            @Override
            public final void onParticipantConnected(STWVCall call, String userId, int userCount) {
            BasePushButtonView view = this.view;
            // The null check must come before the cast below, because getPushButtonState would
            // otherwise be called on null and throw.
            if (call == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "onParticipantConnected"), "VOIP|VOIP_Walkie_Talkie", "sessionHolder is null");
        } else if (StringUtils.isEmpty(userId)) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "onParticipantConnected"), "VOIP|VOIP_Walkie_Talkie", "participant is null");
        } else if (view.getVisibility() == View.VISIBLE) {
            // Precondition: a non-null call must be an STWPTTCall, or this cast throws
            // ClassCastException. userCount is ignored; the call's own state decides the button.
            view.setPushButtonState(((STWPTTCall) call).getPushButtonState());
        }
        }

            @Override
            public final void onParticipantInvited(String userId, SparseArray usersList, STWVCall call) {
        }

            @Override
            public final void onParticipantJoined(STWVCall call, String userId, int userCount) {
            BasePushButtonView view = this.view;
            // Same null-then-empty-then-visible order as onParticipantConnected, with the callback
            // name written into each warning tag.
            if (call == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "onParticipantJoined"), "VOIP|VOIP_Walkie_Talkie", "sessionHolder is null");
        } else if (StringUtils.isEmpty(userId)) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "onParticipantJoined"), "VOIP|VOIP_Walkie_Talkie", "participant is null");
        } else if (view.getVisibility() == View.VISIBLE) {
            view.setPushButtonState(((STWPTTCall) call).getPushButtonState());
        }
        }

            @Override
            public final void onParticipantLeft(STWVCall call, String userId, int userCount) {
            BasePushButtonView view = this.view;
            if (call == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "onParticipantLeft"), "VOIP|VOIP_Walkie_Talkie", "sessionHolder is null");
        } else if (StringUtils.isEmpty(userId)) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "onParticipantLeft"), "VOIP|VOIP_Walkie_Talkie", "participant is null");
        } else if (view.getVisibility() == View.VISIBLE) {
            // A departure shows whatever state the call now reports; nothing here resets the
            // button to a fixed value.
            view.setPushButtonState(((STWPTTCall) call).getPushButtonState());
        }
        }

            @Override
            public final void onParticipantOnHold(STWVCall call, String userId, int userCount) {
            BasePushButtonView view = this.view;
            if (call == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "onParticipantOnHold"), "VOIP|VOIP_Walkie_Talkie", "sessionHolder is null");
        } else if (StringUtils.isEmpty(userId)) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "onParticipantOnHold"), "VOIP|VOIP_Walkie_Talkie", "participant is null");
        } else if (view.getVisibility() == View.VISIBLE) {
            // Going on hold leads to the same state copy as the other handlers, with no
            // hold-specific handling.
            view.setPushButtonState(((STWPTTCall) call).getPushButtonState());
        }
        }

            @Override
            public final void onParticipantReached(STWVCall call) {
        }

            @Override
            public final void onParticipantReconnecting(STWVCall call, String userId, int userCount) {
            BasePushButtonView view = this.view;
            if (call == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "onParticipantReconnecting"), "VOIP|VOIP_Walkie_Talkie", "sessionHolder is null");
        } else if (StringUtils.isEmpty(userId)) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "onParticipantReconnecting"), "VOIP|VOIP_Walkie_Talkie", "participant is null");
        } else if (view.getVisibility() == View.VISIBLE) {
            // During reconnection the button keeps showing the call's current state, not a special
            // reconnecting state.
            view.setPushButtonState(((STWPTTCall) call).getPushButtonState());
        }
        }

            @Override
            public final void onParticipantRefused(STWVCall call, String userId, int userCount, int refusedReason) {
        }

            @Override
            public final void onParticipantResumed(STWVCall call, String userId, int userCount) {
            BasePushButtonView view = this.view;
            if (call == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "onParticipantResumed"), "VOIP|VOIP_Walkie_Talkie", "sessionHolder is null");
        } else if (StringUtils.isEmpty(userId)) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "onParticipantResumed"), "VOIP|VOIP_Walkie_Talkie", "participant is null");
        } else if (view.getVisibility() == View.VISIBLE) {
            // Resuming copies the call's state like every other updating handler, so a hold
            // followed by a resume ends with whatever state the call reports last.
            view.setPushButtonState(((STWPTTCall) call).getPushButtonState());
        }
        }
        }
