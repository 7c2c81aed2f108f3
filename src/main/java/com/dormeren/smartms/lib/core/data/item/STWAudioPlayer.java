/*
 * Base for audio players that holds the shared playback state. The source is either a Uri or an
 * STWLastPTTBurst, alongside a session callback, a type, a duration, a seek time and pause and
 * stop flags. Subclasses supply the playback steps through the abstract methods. The fields are
 * public and are also read and set through the plain getters and setters.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.net.Uri;

import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst;

public abstract class STWAudioPlayer {

    /**
     * mType has no initialiser and starts at Java's default 0; mDuration starts at 0 until
     * setDuration or a subclass changes it.
     */
    public int mType, mDuration = 0;

    /**
     * -1 is the starting value, held until setSeekTime is called.
     */
    public int mSeekTime = -1;

    public Uri mAudioUri;
    public STWLastPTTBurst mSTWLastPTTBurst;
    public String tempFilePath;

    public boolean mStopRequested = false;

    public AttachmentAudioSessionHolder.IAudioSessionCallback mAudioSessionCallback;

    public boolean mIsPaused = false;

    public STWAudioPlayer(Uri audio, AttachmentAudioSessionHolder.IAudioSessionCallback call, int type) {
        mAudioUri = audio;
        mAudioSessionCallback = call;
        mType = type;
    }

    /**
     * Burst players get type -1 and no Uri, so getAudioPath returns null for them.
     */
    public STWAudioPlayer(STWLastPTTBurst stwLastPTTBurst, AttachmentAudioSessionHolder.IAudioSessionCallback call) {
        mAudioSessionCallback = call;
        mSTWLastPTTBurst = stwLastPTTBurst;
        mType = -1;
    }

    /**
     * Leaves every field at its default, with mSeekTime still -1.
     */
    public STWAudioPlayer() {
    }

    public abstract void initSTWAudioPlayer(boolean forceInitialise);

    public abstract void setAudioPlayerStreamType();

    public abstract void startBeepAudioPlayerWithGain(String beep, int duration);

    public abstract void refreshPlayer(boolean forceRefresh);

    public abstract void checkPlayBackState();

    public abstract void resumePausedSession();

    public abstract void stopSTWAudioPlayer(boolean fromUser);

    public abstract boolean pause(boolean user);

    public abstract void pauseAudio();

    public abstract void notifyOutPutChange();

    /**
     * Configures the progress of the audio.
     */
    public abstract void configProgress();

    public abstract void setAudioDuration(int audioDuration);

    public Uri getAudioPath() {
        return mAudioUri;
    }

    public AttachmentAudioSessionHolder.IAudioSessionCallback getAudioSessionCallback() {
        return mAudioSessionCallback;
    }

    public int getDuration() {
        return mDuration;
    }

    public boolean isStopRequested() {
        return mStopRequested;
    }

    public void setAudioSessionCallback(AttachmentAudioSessionHolder.IAudioSessionCallback callback) {
        this.mAudioSessionCallback = callback;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setSeekTime(int seek) {
        this.mSeekTime = seek;
    }

}
