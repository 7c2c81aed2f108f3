/*
 * Chooses an audio player for an attachment URI by resolving the URI to a file path through the
 * SDK context. A path with the opus extension gets the stack VoIP player, while any other or blank
 * path gets the standard media player. The factory keeps no state besides the lazily created
 * instance returned by getInstance.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import app.media.FileUtils;
import app.media.StringUtil;
import app.provider.ContentProviderHelper;
import core.SdkEnvironment;

import android.net.Uri;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.AttachmentAudioSessionHolder;
import com.dormeren.smartms.lib.core.data.item.STWAudioPlayer;
import com.dormeren.smartms.lib.core.data.item.STWMediaPlayer;
import com.dormeren.smartms.lib.core.data.item.STWStackVoipPlayer;
import com.dormeren.smartms.lib.logger.Logger;

public class AudioPlayerFactory {
    private static final String CLASS_NAME = "AudioPlayerFactory";

    private static final String OPUS_EXTENSION = "opus";

    private static AudioPlayerFactory mInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AudioPlayerFactory getInstance() {
        if (mInstance == null) {
            Logger.d(Pair.create(CLASS_NAME, "getInstance"), "ATTACHMENT", "initialize AudioPlayerFactory singleton");
            mInstance = new AudioPlayerFactory();
        }
        return mInstance;
    }

    private boolean isOpusFile(String mAudioFilePath) {
        // A blank path counts as non-opus, so getAudioPlayer falls back to the standard media
        // player instead of failing.
        if (StringUtil.isBlank(mAudioFilePath)) {
            Logger.w(Pair.create(CLASS_NAME, "getAudioPlayer"), "ATTACHMENT", "Audi file path is empty !!!");
            return false;
        }
        // For example, a path ending in .opus selects the VoIP player, while one ending in .mp3
        // does not.
        return StringUtil.equalsTrimmed(FileUtils.getFileExtension(mAudioFilePath), OPUS_EXTENSION);
    }

    public STWAudioPlayer getAudioPlayer(Uri mUri, AttachmentAudioSessionHolder.IAudioSessionCallback mAudioSessionCallback, int mAudioAttachmentId) {
        String mAudioFilePath = ContentProviderHelper.getFilePath(SdkEnvironment.sdkState.context, mUri);
        if (isOpusFile(mAudioFilePath)) {
            Logger.d(Pair.create(CLASS_NAME, "getAudioPlayer"), "ATTACHMENT", "Create Stack VoIP Player");
            return new STWStackVoipPlayer(mUri, mAudioSessionCallback, mAudioAttachmentId);
        }
        Logger.d(Pair.create(CLASS_NAME, "getAudioPlayer"), "ATTACHMENT", "Create Standard Media Player");
        return new STWMediaPlayer(mUri, mAudioSessionCallback, mAudioAttachmentId);
    }
}
