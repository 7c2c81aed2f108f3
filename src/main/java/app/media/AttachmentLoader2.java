/*
 * Starts loading a picked attachment of one of seven kinds from an activity-result Intent. Every
 * public method follows the same path. A null Intent is logged as a warning and, if a callback is
 * given, reported to it as MessagingError code 17. Otherwise a new AttachmentLoader is built with
 * this object, the lifecycle owner, an integer that differs per method, an optional folder and the
 * callback, and is run with the Intent and Context. The class has no fields, so calls share no
 * state and need no order.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.lifecycle.LifecycleOwner;

import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.logger.Logger;

public final class AttachmentLoader2 {

	/**
	 * Passes 80 and no folder to the loader; with a null callback, a null Intent is only logged
	 * and the caller gets no signal.
	 */
	public final void loadAudioAttachment(final Context context, final LifecycleOwner lifecycleOwner, final Intent data, final IAttachmentLoaderCallback callback) {
		if (data == null) {
			Logger.w(Pair.create("AttachmentLoader", "loadAudioAttachment"), "ATTACHMENT", "loadAudioAttachment : intent is null");
			if (callback != null) {
				callback.onError(MessagingError.create(17, "Error while retrieving file!"));
			}
		} else {
			// A fresh loader is created for each call, so two loads never share one; the Intent
			// and Context go to execute, not to the constructor.
			new AttachmentLoader(this, lifecycleOwner, 80, null, callback).execute(data, context);
		}
	}

	/**
	 * The only method that hands a folder to the loader; it is passed through unchecked, so a null
	 * folder reaches the loader as is, and its integer is 32.
	 */
	public final void loadVideoAttachment(final Context context, final LifecycleOwner lifecycleOwner, final Intent data, final String folder, final IAttachmentLoaderCallback callback) {
		if (data == null) {
			Logger.w(Pair.create("AttachmentLoader", "loadVideoAttachment"), "ATTACHMENT", "loadVideoAttachment : intent is null");
			if (callback != null) {
				callback.onError(MessagingError.create(17, "Error while retrieving file!"));
			}
		} else {
			// Same call shape as the audio case, with the folder in the fourth argument instead of
			// null.
			new AttachmentLoader(this, lifecycleOwner, 32, folder, callback).execute(data, context);
		}
	}

	/**
	 * Uses 96 and no folder; the null-Intent path is the same as for audio.
	 */
	public final void loadCalendarAttachment(final Context context, final LifecycleOwner lifecycleOwner, final Intent data, final IAttachmentLoaderCallback callback) {
		if (data == null) {
			Logger.w(Pair.create("AttachmentLoader", "loadCalendarAttachment"), "ATTACHMENT", "loadCalendarAttachment : intent is null");
			if (callback != null) {
				callback.onError(MessagingError.create(17, "Error while retrieving file!"));
			}
		} else {
			new AttachmentLoader(this, lifecycleOwner, 96, null, callback).execute(data, context);
		}
	}

	/**
	 * Uses 16 and no folder; error code and message match the other methods.
	 */
	public final void loadFileAttachment(final Context context, final LifecycleOwner lifecycleOwner, final Intent data, final IAttachmentLoaderCallback callback) {
		if (data == null) {
			Logger.w(Pair.create("AttachmentLoader", "loadFileAttachment"), "ATTACHMENT", "loadFileAttachment : intent is null");
			if (callback != null) {
				callback.onError(MessagingError.create(17, "Error while retrieving file!"));
			}
		} else {
			new AttachmentLoader(this, lifecycleOwner, 16, null, callback).execute(data, context);
		}
	}

	/**
	 * Uses 112 and no folder; the warning is tagged loadGIFAttachment, which differs in case from
	 * the method name.
	 */
	public final void loadGifAttachment(final Context context, final LifecycleOwner lifecycleOwner, final Intent data, final IAttachmentLoaderCallback callback) {
		if (data == null) {
			Logger.w(Pair.create("AttachmentLoader", "loadGIFAttachment"), "ATTACHMENT", "loadGIFAttachment : intent is null");
			if (callback != null) {
				callback.onError(MessagingError.create(17, "Error while retrieving file!"));
			}
		} else {
			new AttachmentLoader(this, lifecycleOwner, 112, null, callback).execute(data, context);
		}
	}

	/**
	 * Uses 128; its warning text differs from the other methods, but the error given to the
	 * callback is the same.
	 */
	public final void loadUserSettingAttachment(final Context context, final LifecycleOwner lifecycleOwner, final Intent data, final IAttachmentLoaderCallback callback) {
		if (data == null) {
			Logger.w(Pair.create("AttachmentLoader", "loadUserSettingAttachment"), "ATTACHMENT", "Intent is null!");
			if (callback != null) {
				callback.onError(MessagingError.create(17, "Error while retrieving file!"));
			}
		} else {
			new AttachmentLoader(this, lifecycleOwner, 128, null, callback).execute(data, context);
		}
	}

	/**
	 * Uses 48 and no folder; otherwise identical to the file case.
	 */
	public final void loadVcardAttachment(final Context context, final LifecycleOwner lifecycleOwner, final Intent data, final IAttachmentLoaderCallback callback) {
		if (data == null) {
			Logger.w(Pair.create("AttachmentLoader", "loadVcardAttachment"), "ATTACHMENT", "loadVcardAttachment : intent is null");
			if (callback != null) {
				callback.onError(MessagingError.create(17, "Error while retrieving file!"));
			}
		} else {
			new AttachmentLoader(this, lifecycleOwner, 48, null, callback).execute(data, context);
		}
	}
}
