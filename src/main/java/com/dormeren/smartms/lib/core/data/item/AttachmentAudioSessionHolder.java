/*
 * Wraps one STWAudioPlayer and forwards each playback command to it, so callers work through the
 * holder rather than the player. The constructor picks the player: the no-argument one makes a
 * plain STWStackVoipPlayer, the burst one makes an STWStackVoipPlayer for a last PTT burst, and
 * the Uri one asks the AudioPlayerFactory singleton for a player for that content and attachment
 * index. The forward and instant-replay flags only record how the holder was built.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.net.Uri;

import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst;
import com.dormeren.smartms.lib.core.data.item.mybusiness.AudioPlayerFactory;

public class AttachmentAudioSessionHolder {
	
	/**
	 * Set once by a constructor and not replaced afterwards; each command reaches it through
	 * getStwAudioPlayer.
	 */
	private STWAudioPlayer mSTWAudioPlayer;
	
	private boolean mIsForForward;

	/**
	 * True only after the burst constructor; the other constructors leave the default false.
	 */
	private boolean mIsForInstantReplay;

	private static final String CLASS_NAME = "AttachmentAudioSessionHolder";

	public AttachmentAudioSessionHolder() {
		super();
		mIsForForward = false;
		mSTWAudioPlayer = new STWStackVoipPlayer();
	}

	public AttachmentAudioSessionHolder(STWLastPTTBurst pttBurst, IAudioSessionCallback audioSessionCallback) {
		super();
		mIsForForward = false;
		mIsForInstantReplay = true;
		mSTWAudioPlayer = new STWStackVoipPlayer(pttBurst, audioSessionCallback);
	}

	/**
	 * isForForward is kept on the holder, while the callback and currentAttachment go only to the
	 * factory.
	 */
	public AttachmentAudioSessionHolder(Uri contentUri, IAudioSessionCallback audioSessionCallback, boolean isForForward, int currentAttachment) {
		super();
		mIsForForward = isForForward;

		mSTWAudioPlayer = AudioPlayerFactory.getInstance().getAudioPlayer(contentUri, 
																		 audioSessionCallback, 
																		 currentAttachment);
	}

	public void checkPlayBackState(){
		getStwAudioPlayer().checkPlayBackState();
	}

	public STWAudioPlayer getStwAudioPlayer(){
		return mSTWAudioPlayer;
	}

	public boolean isForForward(){
		return mIsForForward;
	}

	public boolean isForInstantReplay(){
		return mIsForInstantReplay;
	}

	public void notifyOutPutChange() {
		getStwAudioPlayer().notifyOutPutChange();
	}
	
	/**
	 * Passes the flag straight through; what true and false mean is decided by the player.
	 */
	public void pauseAudio(boolean isPaused){
		getStwAudioPlayer().pause(isPaused);
	}

	public void refreshPlayer(boolean startToPlay){
		getStwAudioPlayer().refreshPlayer(startToPlay);
	}

	public void resumePausedSession(){
		getStwAudioPlayer().resumePausedSession();
	}
	
	public void setAudioSessionCallback(IAudioSessionCallback audioSessionCallback) {
		getStwAudioPlayer().setAudioSessionCallback(audioSessionCallback);
	}
	
	/**
	 * The progress value is forwarded as the player's seek time.
	 */
	public void setProgress(int progress){
		getStwAudioPlayer().setSeekTime(progress);
	}
	
	public void setAudiDuration(int duration){
		getStwAudioPlayer().setAudioDuration(duration);
	}
	
	public void startBeepAudioPlayerWithGain(String fileName, int gain) {
		getStwAudioPlayer().startBeepAudioPlayerWithGain(fileName, gain);
	}
	
	public void stopPlay(boolean isDeleting){
		getStwAudioPlayer().stopSTWAudioPlayer(isDeleting);
	}
	
	/**
	 * Player callbacks: state changes with a type, percent and forward flag, progress ticks, the
	 * computed total duration, and audio output changes.
	 */
	public interface IAudioSessionCallback {
		void onAudioStateChanged(boolean started, int type, int percent, boolean isForward);
		
		void onProgress(int progressValue);
		
		void onDurationComputed(int totalTime);
		
		void onOutputChanged();
	}
}
