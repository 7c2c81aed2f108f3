/*
 * Renders one call or SMS history entry as a row. The layout is inflated through data binding.
 * When initMessage receives a message, it stores it as an STWVoIPMessage, binds it together with a
 * visibility callback and the conversation type, and then fills in the label, counter, duration,
 * colors and icon by hand. The hand-set parts depend on the numeric voipType, callCount,
 * isEmergency and the first entry of voIPSessions. setVoipMessageDurationOrCounter shows either
 * one call's status or duration, or a multi-item counter, and sets the label through
 * setVoipMessageContent and the voipMessageContent getter. setVoipMessageIcon runs after it and
 * sets colors, backgrounds and the leading drawable. Every helper casts mMessage to
 * STWVoIPMessage, so initMessage must set mMessage first.
 */
package com.dormeren.smartms.messaging.view

import com.dormeren.smartms.BR

import com.dormeren.smartms.R

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.DataBindingUtil
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import app.databinding.VoipMessageBinding
import text.StringFormatter
import app.process.util.ProcessQueryHelper
import app.util.DateUtils2
import app.util.StringUtils

/**
 * The constructor has a default null attrs, so Kotlin code can pass only a Context, while XML
 * inflation uses the (Context, AttributeSet) signature.
 */
class VoipMessageView constructor(context: Context, attrs: AttributeSet? = null) :
    BaseMessageView(context, attrs) {

    /**
     * The binding is assigned once in init and never replaced, so every helper below works on the
     * same inflated views.
     */
    private val binding: VoipMessageBinding

    init {
        // attachToParent is true, so the inflated layout is added as a child of this view rather
        // than returned unattached.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.message_voip_view, this, true)

    }

    /**
     * Turns two decimal timestamp strings into a formatted duration, or an empty string when there
     * is nothing positive to show. The result feeds timeText in the single-call path.
     */
    private fun getCallDuration(startTime: String?, endTime: String?): String {


        val startTimeliclong: Long
        val endTimelong: Long
        // If either string is null or empty, both values fall back to 0. The difference is then 0,
        // and the method returns "".
        if (!StringUtils.isEmpty(endTime) && !StringUtils.isEmpty(startTime)) {
            // Both strings must hold decimal longs, because parseLong is called with no
            // surrounding catch.
            endTimelong = java.lang.Long.parseLong(endTime)
            startTimeliclong = java.lang.Long.parseLong(startTime)
        } else {
            endTimelong = 0
            startTimeliclong = 0
        }

        val duration = endTimelong - startTimeliclong

        // Only a positive difference is formatted. For example, start "1000" and end "4600" pass
        // 3600 to formatElapsedTime. An end earlier than the start gives a negative value, and the
        // result is "".
        return if (duration > 0) {
            DateUtils2.formatElapsedTime(duration)
        } else ""
    }


    /**
     * Recomputed on every read. It picks a localized label from voipType, and the plural form when
     * callCount is above one. It stays null when voipType matches no branch, or when callCount is
     * null in a branch that checks for it.
     */
    private val voipMessageContent: String?
        get() {
            var textMessage: String? = null
            val stwVoIPMessage = mMessage as STWVoIPMessage
            val voipType = stwVoIPMessage.voipType
            // Most branches follow the same pattern: a null callCount leaves the label null, 2 or
            // more picks the plural string, and 1, 0 or a negative count picks the singular one.
            if (voipType == 2L) {
                val callCount = stwVoIPMessage.callCount

                if (callCount != null) {
                    // Example: callCount 3 gives outgoing_calls, and callCount 1 or 0 gives
                    // outgoing_call.
                    textMessage = if (callCount.toInt() > 1) {
                        resources.getString(R.string.outgoing_calls)
                    } else {
                        resources
                            .getString(R.string.outgoing_call)
                    }
                }
            } else if (voipType == 1L) {
                val callCount = stwVoIPMessage.callCount
                if (callCount != null) {
                    textMessage = if (callCount.toInt() > 1) {
                        resources.getString(R.string.incoming_calls)
                    } else {
                        resources
                            .getString(R.string.incoming_call)
                    }
                }
            } else if (voipType == 3L) {

                // The emergency flag is checked before the broadcast flag. An emergency message
                // gets missed_emergency_call even if its first session has broadcast_call set.
                if (stwVoIPMessage.isEmergency) {
                    textMessage = resources.getString(R.string.missed_emergency_call)
                } else {
                    // Only the first session is consulted. An empty or null list yields a null
                    // session here.
                    val stwVoIPSession =
                        if (stwVoIPMessage.voIPSessions.isNullOrEmpty())
                            null
                        else
                            stwVoIPMessage.voIPSessions?.let { it.first() }
                    // A missing session counts as not broadcast, so the label falls through to the
                    // call-count strings.
                    val isDiffusionCall = stwVoIPSession?.broadcast_call ?: false

                    if (isDiffusionCall) {
                        textMessage = resources.getString(R.string.missed_diffusion)
                    } else {
                        val callCount = stwVoIPMessage.callCount

                        if (callCount != null) {
                            textMessage = if (callCount.toInt() > 1) {
                                resources.getString(R.string.missed_calls)
                            } else {
                                resources.getString(R.string.missed_call)
                            }
                        }
                    }
                }
            } else if (voipType == 6L) {
                val callCount = stwVoIPMessage.callCount
                if (callCount != null) {
                    textMessage = if (callCount.toInt() > 1) {
                        resources.getString(R.string.incoming_sms_messages)
                    } else {
                        resources
                            .getString(R.string.incoming_sms_message)
                    }
                }
            } else if (voipType == 5L) {
                val callCount = stwVoIPMessage.callCount
                if (callCount != null) {
                    textMessage = if (callCount.toInt() > 1) {
                        resources.getString(R.string.outgoing_sms_messages)
                    } else {
                        resources
                            .getString(R.string.outgoing_sms_message)
                    }
                }
            } else if (voipType == 7L) {

                // Same emergency-then-broadcast-then-count order as the type 3 branch, but with
                // the received_* strings.
                if (stwVoIPMessage.isEmergency) {
                    textMessage = resources.getString(R.string.received_emergency_call)
                } else {
                    val stwVoIPSession =
                        if (stwVoIPMessage.voIPSessions.isNullOrEmpty())
                            null
                        else
                            stwVoIPMessage.voIPSessions?.let { it.first() }
                    val isReceivedDiffusionCall = stwVoIPSession?.broadcast_call ?: false

                    if (isReceivedDiffusionCall) {
                        textMessage = resources.getString(R.string.received_diffusion)
                    } else {
                        val callCount = stwVoIPMessage.callCount
                        if (callCount != null) {
                            textMessage = if (callCount.toInt() > 1) {
                                resources.getString(R.string.received_broadcast_calls)
                            } else {
                                resources.getString(R.string.received_broadcast_call)
                            }
                        }
                    }
                }
            } else if (voipType == 10L) {
                val callCount = stwVoIPMessage.callCount
                // This branch and the type 9 branch test for exactly one instead of more than one.
                // A null or zero callCount therefore picks the plural string rather than leaving
                // the label null.
                textMessage = if (callCount != null && callCount.toInt() == 1) {
                    resources.getString(R.string.received_diffusion_event)
                } else {
                    resources.getString(R.string.received_diffusion_events)
                }
            } else if (voipType == 9L) {
                val callCount = stwVoIPMessage.callCount
                textMessage = if (callCount != null && callCount.toInt() == 1) {
                    resources.getString(R.string.issued_diffusion_event)
                } else {
                    resources.getString(R.string.issued_diffusion_events)
                }
            } else if (voipType == 11L) {

                // Same emergency-then-broadcast-then-count order as the type 3 branch, but with
                // the issued_* strings.
                if (stwVoIPMessage.isEmergency) {
                    textMessage = resources.getString(R.string.issued_emergency_call)
                } else {
                    val stwVoIPSession =
                        if (stwVoIPMessage.voIPSessions.isNullOrEmpty())
                            null
                        else
                            stwVoIPMessage.voIPSessions?.let { it.first() }
                    val isDiffusionCall = stwVoIPSession?.broadcast_call ?: false

                    if (isDiffusionCall) {
                        textMessage = resources.getString(R.string.issued_diffusion)
                    } else {
                        val callCount = stwVoIPMessage.callCount
                        if (callCount != null) {
                            textMessage = if (callCount.toInt() > 1) {
                                resources.getString(R.string.issued_broadcast_calls)
                            } else {
                                resources.getString(R.string.issued_broadcast_call)
                            }
                        }
                    }
                }
            } else if (voipType == 17L) {
                val callCount = stwVoIPMessage.callCount
                if (callCount != null) {
                    textMessage = if (callCount.toInt() > 1) {
                        resources.getString(R.string.received_diffusion_calls)
                    } else {
                        resources.getString(R.string.received_diffusion_call)
                    }
                }
            } else if (voipType == 15L) {
                val callCount = stwVoIPMessage.callCount
                if (callCount != null) {
                    textMessage = if (callCount.toInt() > 1) {
                        resources.getString(R.string.issued_diffusion_calls)
                    } else {
                        resources.getString(R.string.issued_diffusion_call)
                    }
                }
            } else if (voipType == 13L) {
                val callCount = stwVoIPMessage.callCount
                if (callCount != null) {
                    textMessage = if (callCount.toInt() > 1) {
                        resources.getString(R.string.new_sos_alerts)
                    } else {
                        resources.getString(R.string.new_sos_alert)
                    }
                }
            } else if (voipType == 19L) {
                val callCount = stwVoIPMessage.callCount
                if (callCount != null) {
                    textMessage = if (callCount.toInt() > 1) {
                        resources.getString(R.string.activated_sos_alerts)
                    } else {
                        // The singular string for this type is sos_alert_just_activated rather
                        // than a matching activated_sos_alert name.
                        resources.getString(R.string.sos_alert_just_activated)
                    }
                }
            } else if (voipType == 20L) {
                val callCount = stwVoIPMessage.callCount
                if (callCount != null) {
                    textMessage = if (callCount.toInt() > 1) {
                        resources.getString(R.string.cancelled_sos_alerts)
                    } else {
                        resources.getString(R.string.cancelled_sos_alert)
                    }
                }
            } else if (voipType == 21L) {
                val callCount = stwVoIPMessage.callCount
                if (callCount != null) {
                    textMessage = if (callCount.toInt() > 1) {
                        resources.getString(R.string.closed_sos_alerts)
                    } else {
                        resources.getString(R.string.closed_sos_alert)
                    }
                }
            }
            // A null result reaches setVoipMessageContent unchanged when no branch assigned a
            // label.
            return textMessage
        }

    /**
     * Gives the caller name and the session date the same color, which setVoipMessageIcon computes
     * per type.
     */
    private fun setCallerNameAndDateColor(color: Int) {
        binding.callerNameText.setTextColor(color)
        binding.sessionDateText.setTextColor(color)
    }

    /**
     * Takes drawable resource ids, not color values. A 0 id removes the background from that
     * layout.
     */
    private fun setViewBackGroundColors(containerBack: Int, voipSessionBack: Int) {
        binding.containerLayout.setBackgroundResource(containerBack)
        binding.sessionsLayout.setBackgroundResource(voipSessionBack)
    }

    /**
     * Writes the type label into durationText and makes it visible. When a non-empty status string
     * is given, it is appended after " : ", for example the label followed by " : " and the
     * status_failed text.
     */
    private fun setVoipMessageContent(message: String? = null) {
        var msg = this.voipMessageContent

        // A null or empty status leaves the label alone, so the caller can pass null for plain
        // entries.
        if (message != null && !message.isEmpty()) {
            msg = StringFormatter.concat(msg, " : ", message)
        }

        binding.durationText.text = msg
        binding.durationText.visibility = View.VISIBLE
    }

    /**
     * Chooses how durationText and timeText are filled. A callCount of exactly one shows the
     * single call's status or duration. Any other non-null count shows the counter layout. A null
     * callCount updates no text.
     */
    private fun setVoipMessageDurationOrCounter() {
        val message = mMessage as STWVoIPMessage

        // The layout params object is changed in place and assigned back at the end. The default
        // weight of 0.7 leaves room for timeText beside the label.
        val params = binding.durationText.layoutParams as LinearLayout.LayoutParams
        params.weight = .7f

        val callCount = message.callCount
        // When callCount is null, none of the text or visibility below is touched. Only the weight
        // of 0.7 is applied.
        if (callCount != null) {

            if (callCount.toInt() == 1) {
                // timeText starts hidden and is shown again only when a duration or a zero elapsed
                // time is written below.
                binding.timeText.visibility = View.GONE

                val stwVoIPSession =
                    if (message.voIPSessions.isNullOrEmpty())
                        null
                    else
                        message.voIPSessions?.let { it.first() }
                val voipType = message.voipType

                // Types 9, 10, 11, 17, 18 and 21, and messages without a session, skip the
                // end-status logic. They go to the plain-label branch with full weight.
                if (stwVoIPSession != null && voipType != 9L
                    && voipType != 11L
                    && voipType != 10L
                    && voipType != 17L
                    && voipType != 18L
                    && voipType != 21L) {

                    // A null endCallStatus becomes a null Int, matches no numbered case and falls
                    // to the else branch.
                    val endCallStatus = stwVoIPSession.endCallStatus?.toInt()
                    // Statuses 2, 4 and 3 map to status_aborted, status_unanswered and
                    // status_failed. Each widens the label to weight 1, because no duration is
                    // shown beside it.
                    when (endCallStatus) {
                        2 -> {
                            var status = resources.getString(R.string.status_aborted)
                            params.weight = 1f
                            setVoipMessageContent(status)
                        }
                        4 -> {
                            var status = resources.getString(R.string.status_unanswered)
                            params.weight = 1f
                            setVoipMessageContent(status)
                        }
                        3 -> {
                            var status = resources.getString(R.string.status_failed)
                            params.weight = 1f
                            setVoipMessageContent(status)
                        }
                        else -> {
                            // Status 9 with no end time shows a zero elapsed time instead of a duration
                            if (endCallStatus == 9 && (StringUtils.isEmpty(stwVoIPSession.endTime)
                                        || java.lang.Long.parseLong(stwVoIPSession.endTime) == 0L)) {
                                // Reached only when the first session's end status is 9 and its
                                // end time is missing or parses to zero; the label then shows the formatted zero
                                // elapsed time without the parentheses used for a real duration.
                                binding.timeText.visibility = View.VISIBLE
                                binding.timeText.text = DateUtils2.formatElapsedTime(0L)
                            } else {
                                // All other statuses, including 9 with a real end time, show the
                                // computed duration. For example, start 1000 and end 4600 format
                                // 3600, which is wrapped as "(" + result + ")".
                                val durationTime =
                                    getCallDuration(stwVoIPSession.startTime, stwVoIPSession.endTime)
                                // An empty duration from getCallDuration leaves timeText hidden,
                                // so no empty parentheses appear.
                                if (durationTime.length > 0) {
                                    binding.timeText.visibility = View.VISIBLE
                                    val formattedDuration = "($durationTime)"
                                    binding.timeText.text = formattedDuration
                                }
                            }

                            // Runs after either timeText case, so the label is set whether or not
                            // a duration is shown.
                            setVoipMessageContent(null)
                        }
                    }
                } else {
                    // Full weight, because timeText stays hidden on this path.
                    params.weight = 1f

                    setVoipMessageContent(null)
                }

            } else {
                // Counter path for any callCount other than one, including 0 and negative values.
                binding.timeText.visibility = View.GONE

                binding.durationText.visibility = View.VISIBLE
                binding.durationText.text = message.callCount?.toString()

                val voipType = message.voipType
                // The counter background size depends on the type group. A voipType outside all
                // three groups leaves titleText's background unchanged.
                if (voipType == 10L || voipType == 9L || voipType == 17L || voipType == 18L || voipType == 11L) {
                    binding.titleText.setBackgroundResource(R.drawable.voip_call_counter_small_background)
                } else if (voipType == 6L || voipType == 5L || voipType == 15L || voipType == 16L || voipType == 7L) {
                    binding.titleText.setBackgroundResource(R.drawable.voip_call_counter_medium_background)
                } else if (voipType == 2L || voipType == 1L || voipType == 13L || voipType == 14L || voipType == 3L) {
                    binding.titleText.setBackgroundResource(R.drawable.voip_call_counter_large_background)
                }

                // setVoipMessageContent also writes durationText, so the label it reads replaces
                // the count text set a few lines above.
                setVoipMessageContent(null)
            }
        }

        // Assigning the same params object back makes the view request a new layout, so the
        // changed weight is applied.
        binding.durationText.layoutParams = params
    }

    /**
     * Chooses, per voipType, the caller and date color, the two background drawables and the
     * leading icon on durationText. It then applies them together at the end.
     */
    private fun setVoipMessageIcon() {
        val message = mMessage as STWVoIPMessage
        // Both colors are resolved before branching. textAndDurationColor is the default for the
        // caller name and date, and several branches switch it to the second color or to white.
        var textAndDurationColor =
            ProcessQueryHelper.resolveThemeColor(context, R.attr.outgoingSessionTitleColor, R.color.dark_text)
        val outgoingTextAndDurationColor =
            ProcessQueryHelper.resolveThemeColor(context, R.attr.outgoingSessionTextColor, R.color.blue)
        // Default backgrounds, kept by the branches that do not replace them (types 1, 2 and 13,
        // and non-emergency type 3).
        var voipBackgroundDrawable = R.drawable.voip_session_out_background
        var voipBackgroundTopDrawable = R.drawable.voip_main_layout_out_background
        // A val with no initializer, so every branch must assign it exactly once. The compiler
        // enforces this.
        val voipDrawable: Int

        val voipType = message.voipType

        if (voipType == 2L) {
            voipDrawable = R.drawable.ic_call_out

        } else if (voipType == 13L || voipType == 1L) {
            voipDrawable = R.drawable.ic_call_received

        } else if (voipType == 3L) {
            // The non-emergency path colors only durationText and timeText. The caller name and
            // date keep the first resolved color.
            if (!message.isEmergency) {
                val stwVoIPSession =
                    if (message.voIPSessions.isNullOrEmpty())
                        null
                    else
                        message.voIPSessions?.let { it.first() }
                val isDiffusionCall = stwVoIPSession?.broadcast_call ?: false

                if (isDiffusionCall) {
                    voipDrawable = R.drawable.ic_diffusion_missed_call
                } else {
                    voipDrawable = R.drawable.ic_call_missed
                }
                setVoipTextAndDurationColor(outgoingTextAndDurationColor)
            } else {
                // The emergency path makes the label and time white and switches both backgrounds
                // to the high-priority drawables. It also colors the caller name and date with the
                // second resolved color.
                setVoipTextAndDurationColor(Color.WHITE)
                voipDrawable = R.drawable.ic_emergency_missed_call
                textAndDurationColor = outgoingTextAndDurationColor
                voipBackgroundDrawable = R.drawable.voip_session_high_priority_background
                voipBackgroundTopDrawable = R.drawable.high_priority_voip_session_layout_background
            }

        } else if (voipType == 6L) {
            // Types 6, 5 and 15 swap both backgrounds to the in-variants. Like types 1, 2 and 13,
            // they never call setVoipTextAndDurationColor, so the label and time keep the color
            // they already had.
            voipBackgroundDrawable = R.drawable.voip_session_in_background
            voipBackgroundTopDrawable = R.drawable.voip_main_layout_in_background
            voipDrawable = R.drawable.ic_sms_in

        } else if (voipType == 15L || voipType == 5L) {
            voipBackgroundDrawable = R.drawable.voip_session_in_background
            voipBackgroundTopDrawable = R.drawable.voip_main_layout_in_background
            voipDrawable = R.drawable.ic_sms_out

        } else if (voipType == 7L) {
            // Mirrors the type 3 branch. The non-emergency case additionally switches to the
            // in-backgrounds before choosing the icon from the first session's broadcast flag.
            if (!message.isEmergency) {
                voipBackgroundDrawable = R.drawable.voip_session_in_background
                voipBackgroundTopDrawable = R.drawable.voip_main_layout_in_background

                val stwVoIPSession =
                    if (message.voIPSessions.isNullOrEmpty())
                        null
                    else
                        message.voIPSessions?.let { it.first() }
                val isDiffusionCall = stwVoIPSession?.broadcast_call ?: false

                if (isDiffusionCall) {
                    voipDrawable = R.drawable.ic_diffusion_emergency_call
                } else {
                    voipDrawable = R.drawable.ic_sms_out_sos
                }
                setVoipTextAndDurationColor(outgoingTextAndDurationColor)
            } else {
                setVoipTextAndDurationColor(Color.WHITE)
                voipDrawable = R.drawable.ic_emergency_incoming_call
                textAndDurationColor = outgoingTextAndDurationColor
                voipBackgroundDrawable = R.drawable.voip_session_high_priority_background
                voipBackgroundTopDrawable = R.drawable.high_priority_voip_session_layout_background
            }

        } else if (voipType == 10L) {
            // Types 10, 9, 17 and 11 all use the missed-session backgrounds and the second color
            // for the caller name and date.
            voipBackgroundDrawable = R.drawable.voip_session_missed_background
            voipBackgroundTopDrawable = R.drawable.missed_voip_session_layout_background
            voipDrawable = R.drawable.ic_diffusion_event
            textAndDurationColor = outgoingTextAndDurationColor

        } else if (voipType == 17L || voipType == 9L) {
            voipBackgroundDrawable = R.drawable.voip_session_missed_background
            voipBackgroundTopDrawable = R.drawable.missed_voip_session_layout_background
            voipDrawable = R.drawable.ic_received_diffusion_call
            textAndDurationColor = outgoingTextAndDurationColor

        } else if (voipType == 11L) {
            voipBackgroundDrawable = R.drawable.voip_session_missed_background
            voipBackgroundTopDrawable = R.drawable.missed_voip_session_layout_background

            val stwVoIPSession =
                if (message.voIPSessions.isNullOrEmpty())
                    null
                else
                    message.voIPSessions?.let { it.first() }
            val isDiffusionCall = stwVoIPSession?.broadcast_call ?: false

            if (isDiffusionCall) {
                voipDrawable = R.drawable.ic_diffusion_call_sent
            } else {
                voipDrawable = R.drawable.ic_diffusion
            }
            textAndDurationColor = outgoingTextAndDurationColor

        } else if (voipType == 19L) {
            // Types 19, 20 and 21 share the SOS backgrounds and white text everywhere. They differ
            // only in the icon.
            voipBackgroundDrawable = R.drawable.voip_session_sos_background
            voipBackgroundTopDrawable = R.drawable.voip_main_layout_sos_background
            setVoipTextAndDurationColor(Color.WHITE)
            voipDrawable = R.drawable.ic_emergency
            textAndDurationColor = Color.WHITE

        } else if (voipType == 20L) {
            voipBackgroundDrawable = R.drawable.voip_session_sos_background
            voipBackgroundTopDrawable = R.drawable.voip_main_layout_sos_background
            setVoipTextAndDurationColor(Color.WHITE)
            voipDrawable = R.drawable.ic_announcement_received
            textAndDurationColor = Color.WHITE

        } else if (voipType == 21L) {
            voipBackgroundDrawable = R.drawable.voip_session_sos_background
            voipBackgroundTopDrawable = R.drawable.voip_main_layout_sos_background
            setVoipTextAndDurationColor(Color.WHITE)
            voipDrawable = R.drawable.ic_announcement
            textAndDurationColor = Color.WHITE

        } else {
            // An unmatched voipType uses 0 for every resource. This clears both backgrounds and
            // removes the leading icon.
            voipDrawable = 0
            voipBackgroundDrawable = 0
            voipBackgroundTopDrawable = 0
        }

        // The top container gets the main-layout drawable, and the sessions layout gets the
        // session drawable. This matches the parameter order of setViewBackGroundColors.
        setViewBackGroundColors(voipBackgroundTopDrawable, voipBackgroundDrawable)
        setCallerNameAndDateColor(textAndDurationColor)

        // The icon is placed at the start side only, so it follows right-to-left layouts. An id of
        // 0 means no drawable.
        binding.durationText.setCompoundDrawablesRelativeWithIntrinsicBounds(voipDrawable, 0, 0, 0)
        // compoundDrawablePadding is in pixels, so this spacing does not scale with screen
        // density.
        binding.durationText.compoundDrawablePadding = 5

    }

    /**
     * Colors the label and the duration together. It is called only by branches that need a color
     * other than the one they already had.
     */
    private fun setVoipTextAndDurationColor(color: Int) {
        binding.durationText.setTextColor(color)
        binding.timeText.setTextColor(color)
    }

    /**
     * Entry point for each message shown in this view. Binding comes first, then the hand-filled
     * text, and then the colors and icon.
     */
    override fun initMessage(
        message: STWBaseMessage,
        viewModel: MessageActivityViewModel,
        clusterType: MessagePagedAdapter.ClusterType?
    ) {
        // The cast throws ClassCastException for any other STWBaseMessage subtype. Every helper
        // repeats the same cast on mMessage.
        mMessage = message as STWVoIPMessage
        binding.setMessage(mMessage as STWVoIPMessage)
        // A new Callback is created on every call, so the toggled container starts hidden again
        // for each message.
        binding.setCallback(Callback())
        val conversation = viewModel.conversation
        // A null conversation binds a null conversation type.
        binding.setConversationType(conversation?.conversationType)
        // Runs pending binding expressions immediately rather than on the next frame. If the
        // layout binds the same view attributes, its values are therefore applied before the
        // manual setup below, not after it.
        binding.executePendingBindings()
        // The label and counter are set before the colors and icon. The icon step changes colors
        // and drawables but not text or visibility.
        setVoipMessageDurationOrCounter()
        setVoipMessageIcon()
    }

    /**
     * Observable holder for the expandable container's visibility, which the layout reads through
     * the generated BR.containerVisibility property.
     */
    class Callback : BaseObservable() {
        @get:Bindable
        var containerVisibility = View.GONE


        fun changeContainerVisibility() {
            // Toggles between GONE and VISIBLE. INVISIBLE is never produced, and any value other
            // than GONE becomes GONE on the next toggle.
            containerVisibility = if (containerVisibility == View.GONE) View.VISIBLE else View.GONE
            // Without this notification, bound views would keep showing the old visibility,
            // because the property has no setter that notifies.
            notifyPropertyChanged(BR.containerVisibility)
        }
    }


}
