/*
 * Keeps one audio session holder per attachment id or instant replay burst file name in a shared
 * map, and routes playback commands to those holders. bindSession and bindAudioPlayerSession
 * create a holder on first use, or swap the callback on an existing one, and then refresh its
 * player. startOrPausePlayer, setProgress, setAudioDuration and stopPlay look a holder up by the
 * same key and do nothing when the key is unknown, so a key must be bound before it can be
 * controlled. stopPlay is the only method that removes an entry. Methods that take a key log and
 * ignore an empty one.
 */
package app.attachment6;

import android.net.Uri;
import android.util.Pair;

import app.util.StringUtils;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst;
import com.dormeren.smartms.lib.core.data.item.AttachmentAudioSessionHolder;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AttachmentAudioPlayer {

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    public static AttachmentAudioPlayer instance = null;
    private static final String TAG = "AttachmentAudioPlayer";
    /**
     * Maps a String key (attachment id or burst file name) to its AttachmentAudioSessionHolder;
     * the two bind methods fill it, stopPlay removes from it, and the remaining methods only read
     * it.
     */
    public final ConcurrentHashMap holders = new ConcurrentHashMap();
    /**
     * Forwards an output change to every bound holder, including the instant replay one.
     */
    public final void notifyOutputChanged() {
        for (Map.Entry entry : (Set<Map.Entry>) holders.entrySet()) {
            ((AttachmentAudioSessionHolder) entry.getValue()).notifyOutPutChange();
        }
    }

    public static AttachmentAudioPlayer getInstance() {
        // The null check and the assignment happen under the class lock, so two threads calling at
        // once cannot both create an instance.
        synchronized (AttachmentAudioPlayer.class) {
            if (instance == null) {
                instance = new AttachmentAudioPlayer();
            }
        }
        return instance;
    }

    /**
     * If the id is already bound, the existing holder keeps the Uri, autoPlay flag and id it was
     * created with; only its callback is replaced.
     */
    public final void bindSession(String attachmentId, Uri audioUri, AttachmentAudioSessionHolder.IAudioSessionCallback sessionCallback, boolean autoPlay, int id) {
        if (StringUtils.isEmpty(attachmentId)) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "bindAudioPlayerSession"), "ATTACHMENT", "empty attachment id");
            return;
        }
        AttachmentAudioSessionHolder sessionHolders = (AttachmentAudioSessionHolder) holders.get(attachmentId);
        if (!(sessionHolders != null)) {
            sessionHolders = new AttachmentAudioSessionHolder(audioUri, sessionCallback, autoPlay, id);
            holders.put(attachmentId, sessionHolders);
        } else {
            sessionHolders.setAudioSessionCallback(sessionCallback);
        }
        // Runs on both the new and the reused path, so rebinding an id also refreshes its player.
        sessionHolders.refreshPlayer(true);
    }

    /**
     * The instant replay form of bindSession: the burst's file name is the key (as setProgress and
     * setAudioDuration use it for a burst), and a new holder plays the burst recording.
     */
    public final void bindAudioPlayerSession(STWLastPTTBurst burst, AttachmentAudioSessionHolder.IAudioSessionCallback sessionCallback) {
        String key = burst.getFileName();
        if (StringUtils.isEmpty(key)) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "bindAudioPlayerSession"), "ATTACHMENT", "empty burst file name");
            return;
        }
        AttachmentAudioSessionHolder sessionHolder = (AttachmentAudioSessionHolder) holders.get(key);
        // A reused holder keeps the burst it was first created with, even if a different burst
        // with the same file name is passed.
        if (sessionHolder == null) {
            sessionHolder = new AttachmentAudioSessionHolder(burst, sessionCallback);
            holders.put(key, sessionHolder);
        } else {
            sessionHolder.setAudioSessionCallback(sessionCallback);
        }
        sessionHolder.refreshPlayer(true);
    }

    public final void startOrPausePlayer(String attachmentId) {
        if (StringUtils.isEmpty(attachmentId)) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "startOrPauseAudioPlayer"), "ATTACHMENT", "empty attachment id");
            return;
        }
        AttachmentAudioSessionHolder sessionHolder = (AttachmentAudioSessionHolder) holders.get(attachmentId);
        // An unknown id is ignored without any log entry, unlike an empty id.
        if (sessionHolder != null) {
            sessionHolder.pauseAudio(true);
        }
    }

    public final void pauseOthersForInstantReplay() {
        // Stays null when no holder is flagged for instant replay; the second loop then passes
        // false to every holder.
        String keyWithInstantReplayId = null;
        for (Object key : holders.keySet()) {
            AttachmentAudioSessionHolder value = (AttachmentAudioSessionHolder) holders.get((String) key);
            if (value != null && value.isForInstantReplay()) {
                // If several holders are flagged, the last one visited wins, and only that key
                // gets true below.
                keyWithInstantReplayId = (String) key;
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) holders.entrySet()) {
            boolean instantReplay = ((String) entry.getKey()).equals(keyWithInstantReplayId);
            ((AttachmentAudioSessionHolder) entry.getValue()).pauseAudio(instantReplay);
        }
    }

    /**
     * Forwards the position only to an already bound holder; an unknown id does nothing.
     */
    public final void setProgress(int progress, String attachmentId) {
        if (StringUtils.isEmpty(attachmentId)) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "startOrPauseAudioPlayer"), "ATTACHMENT", "empty attachment id");
            return;
        }
        AttachmentAudioSessionHolder sessionHolder = (AttachmentAudioSessionHolder) holders.get(attachmentId);
        if (sessionHolder != null) {
            sessionHolder.setProgress(progress);
        }
    }

    public final void setAudioDuration(int duration, String attachmentId) {
        if (StringUtils.isEmpty(attachmentId)) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "startOrPauseAudioPlayer"), "ATTACHMENT", "empty attachment id");
            return;
        }
        AttachmentAudioSessionHolder currentAudioHolder = (AttachmentAudioSessionHolder) holders.get(attachmentId);
        // Every other holder is paused first, even when attachmentId itself is not bound.
        for (Map.Entry entry : (Set<Map.Entry>) holders.entrySet()) {
            if (!((String) entry.getKey()).equals(attachmentId)) {
                ((AttachmentAudioSessionHolder) entry.getValue()).pauseAudio(false);
            }
        }
        // The duration is set before checkPlayBackState, so the check sees the new value.
        if (currentAudioHolder != null) {
            currentAudioHolder.setAudiDuration(duration);
            currentAudioHolder.checkPlayBackState();
        }
    }

    public final void stopPlay(String attachmentId) {
        if (StringUtils.isEmpty(attachmentId)) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "startOrPauseAudioPlayer"), "ATTACHMENT", "empty attachment id");
            return;
        }
        AttachmentAudioSessionHolder currentAudioHolder = (AttachmentAudioSessionHolder) holders.get(attachmentId);
        if (currentAudioHolder != null) {
            // The holder is stopped before it is removed; a later bindSession with the same id
            // builds a new holder.
            currentAudioHolder.stopPlay(true);
            holders.remove(attachmentId);
        }
    }

    /**
     * Plays an audio asset once at the given gain on a new stack voice player (the settings'
     * floor beep preview).
     */
    public final void startAudioPlayer(String fileName, int gain) {
        STWLoggerHelper.LOGGER.d(Pair.create("AttachmentAudioPlayer", "startStackVoipAudioPlayer"), "ATTACHMENT", "fileName = " + fileName + ", gain = " + gain);
        // The throwaway holder is never added to holders, so no other method here can reach or
        // stop this playback.
        new AttachmentAudioSessionHolder().getStwAudioPlayer().startBeepAudioPlayerWithGain(fileName, gain);
    }
}
