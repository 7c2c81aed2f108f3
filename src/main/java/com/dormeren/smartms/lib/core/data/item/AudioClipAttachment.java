/*
 * An audio clip attachment of type 15 that records whether it was played and how long it lasts,
 * with -1 meaning unknown. It can be built empty, from a parcel holding a Bundle, or from a cursor
 * whose extra column holds JSON. The bundle uses the keys "mWasPlayed" and "mDuration", while the
 * cursor JSON uses "wasPlayed" and "duration" from the WAS_PLAYED and DURATION constants.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.CommonUtil;
import app.media.StringUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.core.api.account.AccountErrorMessageFormatter;

import core.SdkEnvironment;

import org.json.JSONException;
import org.json.JSONObject;


public class AudioClipAttachment extends BaseAttachment {

    public static final Parcelable.Creator<AudioClipAttachment> CREATOR = new AudioClipAttachmentCreator();

    public static final String WAS_PLAYED = "wasPlayed";
    public static final String DURATION = "duration";
    private boolean mWasPlayed;
    /**
     * -1 marks an unknown duration and stays until a setter, bundle or cursor JSON supplies a
     * value.
     */
    private int mDuration = -1;

    public AudioClipAttachment() {
        super();
        setAttachmentType(15);
    }

    public BaseAttachment createCopy() {
        // Copies only the played flag and duration; no base attachment field is set in this
        // method.
        AudioClipAttachment audioClipAttachment = new AudioClipAttachment();
        audioClipAttachment.setWasPlayed(mWasPlayed);
        audioClipAttachment.setDuration(mDuration);
        return audioClipAttachment;
    }

    public String defaultExtension() {
        return "m4a";
    }

    public String getCalculatedDuration() {
        return CommonUtil.getMediaAttachmentDuration(SdkEnvironment.sdkState.context, this);
    }

    public int getDuration() {
        return mDuration;
    }

    public boolean getWasPlayed() {
        return mWasPlayed;
    }

    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);
        // Bundle.getBoolean and getInt give false and 0 for a missing key, so a bundle without
        // "mDuration" yields 0 here, not -1.
        mWasPlayed = bundle.getBoolean("mWasPlayed");
        mDuration = bundle.getInt("mDuration");
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setWasPlayed(boolean wasPlayed) {
        mWasPlayed = wasPlayed;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AudioClipAttachment [mWasPlayed=");
        builder.append(mWasPlayed);
        builder.append(", mDuration = ");
        builder.append(mDuration);
        builder.append(", toString()=");
        // The prefix with both fields goes to formatMessage together with super.toString() and a
        // closing bracket.
        return AccountErrorMessageFormatter.formatMessage(builder, super.toString(), "]");
    }

    public void writeBundleToParcel(Bundle bundle) {
        // These keys must match the ones readFromBundle reads; they differ from the JSON keys the
        // cursor constructor reads.
        bundle.putBoolean("mWasPlayed", mWasPlayed);
        bundle.putInt("mDuration", mDuration);
    }

    public AudioClipAttachment(Parcel parcel) {
        // With no context class loader, the class's own loader is used to read the bundle.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = AudioClipAttachment.class.getClassLoader();
        }
        if (classLoader != null) {
            Bundle bundle = parcel.readBundle(classLoader);
            if (bundle != null) {
                readFromBundle(bundle);
            }
        }
    }

    /**
     * Fixed at 15, the same value the no-argument constructor passes to setAttachmentType.
     */
    public int attachmentType() {
        return 15;
    }

    public String defaultMimeType() {
        return null;
    }

    public AudioClipAttachment(Cursor cursor) {
        super(cursor);
        if (!StringUtil.isBlank(extra)) {
            try {
                // Malformed JSON is ignored and the defaults stay in place. A valid object without
                // "duration" gives -1.
                JSONObject object = new JSONObject(extra);
                // optBoolean gives false when "wasPlayed" is missing, so {"duration":12} yields
                // mWasPlayed false and mDuration 12.
                mWasPlayed = object.optBoolean(WAS_PLAYED);
                mDuration = object.optInt(DURATION, -1);
            } catch (JSONException ignored) {
                // ignored
            }
        }
    }
}
