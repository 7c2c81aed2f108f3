/*
 * Abstract base for full-screen attachment previews that show a photo or animated GIF in a caption
 * image view, with an optional message edit field. onCreate reads the launch extras and builds the
 * views, then calls subclass hooks for the uri and data before loading the photo or GIF. onStart
 * and onResume call startMedia. onPause, onStop and onDestroy pause the media and release the GIF
 * and any open dialog. The mode and menuFlags extras choose whether the edit field and each menu
 * action appear, and barsHidden tracks the toolbar and system bar state toggled by taps and system
 * UI changes.
 */
package app.callbacks;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.attachment6.AttachmentAudioPlayer;
import app.callback.SwitchCallbackAdapter;
import app.util.DialogActionListener2;
import app.util.IntentUtil2;
import app.util.ViewHelper;
import app.util.StringUtils;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.ui.activity.BaseActivity;
import com.dormeren.smartms.ui.view.CaptionImageView;
import com.dormeren.smartms.ui.view.message.MessageContainerLayout;
import com.dormeren.smartms.ui.view.message.MessageContentEditView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.WeakHashMap;

import android.app.AlertDialog;
import text.StringFormatter;
import dialogs.DialogHelper;
import events.MainEvent;
import pl.droidsonroids.gif.GifDrawable;
import androidx.core.view.ViewCompat;

public abstract class BaseMediaPreviewActivity extends BaseActivity {
	public MessageContainerLayout messageContainer;
	/**
	 * Set by initGif only for attachment type 10. Because stopPlayersAndDismiss and onDestroy
	 * recycle it, every use must check both for null and for recycling.
	 */
	public GifDrawable gifDrawable;
	public BaseAttachment attachment;
	public String attachmentId;
	/**
	 * Numeric kind compared throughout the class. Type 1 loads as a photo and allows rotation,
	 * type 10 as a GIF, and types 2, 3 and 15 hide the caption view. It also picks the share and
	 * open-in MIME types.
	 */
	public int attachmentType;
	public Uri attachmentUri;
	public CaptionImageView captionImage;
	public MessageContentEditView contentEdit;
	public Toolbar toolbar;
	public String title;
	/**
	 * True after hideSystemBars and false after showSystemBars; toggleSystemBars reads it to
	 * switch to the opposite state.
	 */
	public boolean barsHidden;
	/**
	 * The one dialog this screen owns. Showing a delete confirmation replaces it, and cleanup
	 * dismisses it and sets it back to null.
	 */
	public AlertDialog dialog;
	/**
	 * Defaults to 1 and is replaced from the extras. Only mode 2 shows the message edit field, and
	 * menuFlags is read only in mode 1, matching the values of ViewMode.
	 */
	public int mode = 1;
	/**
	 * When true, MediaPreviewSendListener closes the screen without putting caption and attachment
	 * into a result intent.
	 */
	public boolean isTotrTransfer = false;
	/**
	 * Set to true by MediaUriInitTask kind 1.
	 */
	public boolean isReady = false;
	/**
	 * Bit set of visible menu actions: 1 share, 2 open in, 4 delete, 8 rotate. For example, 5
	 * shows only share and delete, and the default 0 hides all four.
	 */
	public int menuFlags = 0;

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final int orientation = newConfig.orientation;
		// Only portrait and landscape changes are passed to the caption image; an undefined
		// orientation is ignored.
		if (orientation == Configuration.ORIENTATION_PORTRAIT
				|| orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (captionImage != null) {
				captionImage.setChangedOrientation();
			}
		}
	}

	@Override
	public final boolean shouldApplyBottomPadding() {
		return false;
	}

	@Override
	public final void applyImePadding(int bottom) {
		// Pads only the bottom of the whole decor view by the given input-method height, shrinking
		// the visible content above it.
		getWindow().getDecorView().setPadding(0, 0, 0, bottom);
	}

	@Override
	public final List sidePaddingViews() {
		View toolbarButtons = findViewById(R.id.ll_action_buttons);
		View messageContent = findViewById(R.id.photo_view_message_content);
		// Both views are looked up on every call. List.of throws on a null element, so both ids
		// must exist in the inflated layout.
		return List.of(toolbarButtons, messageContent);
	}

	/**
	 * Stops all players and dismisses all dialogs.
	 */
	public void stopPlayersAndDismiss() {
		LOGGER.i(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "handleBackPressed"), "ATTACHMENT", "back pressed => stop players");
		pauseMedia();
		// The shared audio player is told to stop playback for this screen's attachment id only.
		AttachmentAudioPlayer.getInstance().stopPlay(attachmentId);
		GifDrawable gifDrawable = this.gifDrawable;
		// The recycled check stops a second recycle, since both onStop and onDestroy reach this
		// release path.
		if (gifDrawable != null && !gifDrawable.isRecycled()) {
			this.gifDrawable.recycle();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

	public final void measureDisplay() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
	}

	public final void hideSystemBars() {
		// Hide the nav bar and status bar
		toolbar.animate()
				.translationY(-toolbar.getHeight())
				.setInterpolator(new AccelerateInterpolator())
				.setDuration(200)
				.start();
		// Hides both the status bar and the navigation bar in sticky immersive mode while the
		// layout keeps extending behind them. The toolbar slides up by its own height over 200 ms.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		barsHidden = true;
    }

    /**
     * Called in onCreate after initView and before setupMedia, whose photo and GIF loaders read
     * attachmentUri.
     */
    public abstract void initMediaUri();

    public abstract void initData();

    public abstract void initToolbar();

    /**
     * Called from both onStart and onResume, so on a normal start it runs twice in a row.
     */
    public abstract void startMedia();

    /**
     * Called from onPause, onDestroy and twice from onStop (directly and through
     * stopPlayersAndDismiss), so implementations must tolerate repeated calls.
     */
    public abstract void pauseMedia();

    /**
     * Called on every onStart, so each return from a stopped state registers again.
     */
    public abstract void registerObservers();

    public void setupMedia() {
        // Each loader returns early unless attachmentType matches its own type, 1 or 10, so at
        // most one of them sets an image.
        initPhoto();
        initGif();
        measureDisplay();
    }

    public void initEvent() {
        // captionImage must already be bound by initView, or this throws.
        captionImage.setOnClickListener(new DoubleTapClickListener(this));
    }

	public void initResolver() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing mode extra keeps mode 1, and a missing menu extra gives 0, which hides
			// every menu action.
			mode = extras.getInt("extra_media_preview_mode", 1);
			if (mode == 1) {
				menuFlags = extras.getInt("extra_menu_component", 0);
			}
		} else {
			LOGGER.w(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onCreate"), "ATTACHMENT", "extras are empty");
			// finish does not end onCreate: the remaining init steps still run in this call.
			finish();
		}
	}

	/**
	 * Initialise all the UI of this media attachment view.
	 */
	public void initView() {
		messageContainer = findViewById(R.id.photo_view_message_container);
		captionImage = findViewById(R.id.iv_photo_view);
		contentEdit = findViewById(R.id.photo_view_message_content);
		updateCaptionVisibility();
		// Only mode 2 shows the edit field; any other mode, including the default 1, hides it.
		contentEdit.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
		initToolbar();
		// A zero-duration animation moves the toolbar below the status bar at once, because the
		// layout extends behind the status bar.
		toolbar.animate()
				.translationY(ViewHelper.getStatusBarHeight(this))
				.setInterpolator(new DecelerateInterpolator())
				.setDuration(0)
				.start();
		// Starts with the navigation bar hidden but the status bar shown, matching the initial
		// false of barsHidden.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// Kind 0 makes each system UI change call showSystemBars or hideSystemBars on this screen.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, 0));
	}

	public final void updateCaptionVisibility() {
		int visibility = View.VISIBLE;
		// Types 2, 3 and 15 hide the caption image; every other type, such as 1 or 10, shows it.
		if (attachmentType == 2 || attachmentType == 3 || attachmentType == 15) {
			visibility = View.GONE;
		}
		captionImage.setVisibility(visibility);
	}

	/**
	 * Init the GIF.
	 */
	public final void initGif() {
		if (attachmentType != 10) {
			LOGGER.d(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "initializeGIF"), "ATTACHMENT", " attachment not a GIF type");
			return;
		}
		LOGGER.d(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "initializeGIF"), "ATTACHMENT", " initialize GIF ");
		if (attachmentUri == null) {
			LOGGER.d(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "initializeGIF"), "ATTACHMENT", "The attachmentUri is null");
			return;
		}

		// Only IOException is caught and logged here. A RuntimeException from the GifDrawable
		// constructor closes the stream and then reaches the caller.
		try {
			InputStream isURi = getContentResolver().openInputStream(attachmentUri);
			// On success the input stream is handed to GifDrawable and is not closed here.
			if (isURi != null) {
				// Convert uri to BufferedInputStream and pass to GifDrawable.
				BufferedInputStream reader = new BufferedInputStream(isURi);
				try {
					gifDrawable = new GifDrawable(reader);
				} catch (IOException | RuntimeException e) {
					// The stream is closed only when decoding fails, and the same exception is
					// rethrown.
					reader.close();
					throw e;
				}
				if (captionImage != null) {
					// update the caption image view with the gif drawable
					captionImage.setImageDrawable(gifDrawable);
				}
			}
		} catch (IOException e) {
			LOGGER.e(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "initializeGIF"), e, "ATTACHMENT", "Error");
		}
	}

	/**
	 * Init the Photo.
	 */
	public final void initPhoto() {
		if (attachmentType != 1) {
			LOGGER.d(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "initializePhoto"), "ATTACHMENT", " attachment not an image type");
			return;
		}

		LOGGER.d(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "initializePhoto"), "ATTACHMENT", "uri : " + attachmentUri);

		if (captionImage != null) {
			captionImage.setImageURI(attachmentUri);
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_media_preview);
        // Registers this screen as the application's current activity, which
        // AutoDisconnectDialogListener later reads.
        MainApplication.getInstance().setCurrentActivity(this);
        LOGGER.i(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onCreate"), "ATTACHMENT", "BaseMediaPreviewActivity Screen is displayed");

		// Get the message title
		Bundle extras = getIntent().getExtras();
		// A missing bundle leaves the title null; initResolver then logs it and finishes.
		title = extras != null ? extras.getString("extra_media_preview_title") : null;

		// Order matters. initResolver sets mode and menuFlags that initView reads. initView binds
		// captionImage and the toolbar that initEvent and setupMedia use. initMediaUri supplies
		// the uri before setupMedia loads it.
		initResolver();
		initView();
		initMediaUri();
		initData();
		initEvent();
		setupMedia();

        // Handle window insets on the decor view
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new MediaPreviewInsetsListener(this));
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_media_view, menu);
		MenuItem shareItem = menu.findItem(R.id.menu_share_file);
		MenuItem editItem = menu.findItem(R.id.menu_open_in);
		MenuItem deleteItem = menu.findItem(R.id.menu_delete_file);
		MenuItem rotateItem = menu.findItem(R.id.menu_rotate_file);

		shareItem.setVisible((menuFlags & 1) == 1);
		editItem.setVisible((menuFlags & 2) == 2);
		deleteItem.setVisible((menuFlags & 4) == 4);
		// Rotate also needs attachment type 1. For example, flags 15 on a type 10 attachment show
		// only share, open in and delete.
		rotateItem.setVisible((menuFlags & 8) == 8
				&& attachmentType == 1);
		return true;
	}

	@Override
	public final void onDestroy() {
		LOGGER.i(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onDestroy"), "ATTACHMENT", " onDestroy");
		// Releases the same resources as stopPlayersAndDismiss except the audio player, and calls
		// super last.
		pauseMedia();

		GifDrawable gifDrawable = this.gifDrawable;
		if (gifDrawable != null && !gifDrawable.isRecycled()) {
			this.gifDrawable.recycle();
		}

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onMainEventReceived(MainEvent event) {
		if (event == null) {
			LOGGER.w(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onMainEventReceived"), "MESSAGE", "event is null, abort event received");
			return;
		}
		Pair pair = Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onMainEventReceived");
		StringFormatter.appendAndLog(new StringBuilder("event received with action = "), event.action, LOGGER, pair, "MESSAGE");
		// Action 2033 refreshes the send button icons and action 2066 closes the screen. The two
		// checks are independent, and any other action is only logged.
		if (2033 == event.action) {
			LOGGER.d(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onMainEventReceived"), "MESSAGE", "Observer: ALLOW_MESSAGE_REQUIRES_ACK_CHANGED");
			contentEdit.updateSendButtonIcons();
        }
        if (2066 == event.action) {
            LOGGER.d(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onMainEventReceived"), "MESSAGE", "Observer: MESSAGE_DELETED");
            finish();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        LOGGER.d(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onOptionsItemSelected"), "ATTACHMENT", "onOptionsItemSelected");
        if (item.getItemId() == R.id.menu_share_file) {
            if (attachmentUri != null) {
                // Type 1 maps to image, 2 to video, and 3, 15 and 17 to audio. Any other type
                // keeps an empty MIME type.
                String mimeType = "";
                if (attachmentType == 1) {
                    mimeType = "image/*";
                } else if (attachmentType == 2) {
                    mimeType = "video/*";
                } else if (attachmentType == 3 || attachmentType == 15 || attachmentType == 17) {
                    mimeType = "audio/*";
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(mimeType);
                shareIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
                // Lets the receiving app read the content uri.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    // If no activity can take the chooser, a short toast is shown instead of
                    // crashing.
                    startActivity(Intent.createChooser(shareIntent, null));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.no_match_application), Toast.LENGTH_SHORT).show();
                }
            } else {
                LOGGER.w(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onOptionsItemSelected"), "ATTACHMENT", "The file is null");
            }
        } else if (item.getItemId() == R.id.menu_open_in) {
            if (attachmentUri != null) {
                // Open-in starts from audio and keeps it for types 3 and 15, which first pause
                // other audio players. Type 17 and unknown types get an empty MIME type, unlike
                // share, which treats 17 as audio.
                String mimeType = "audio/*";
                if (attachmentType == 1) {
                    mimeType = "image/*";
                } else if (attachmentType == 2) {
                    mimeType = "video/*";
                } else if (attachmentType == 3 || attachmentType == 15) {
                    AttachmentAudioPlayer.getInstance().pauseOthersForInstantReplay();
                } else {
                    mimeType = "";
                }
                IntentUtil2.openFile(this, attachmentUri, mimeType);
            } else {
                LOGGER.w(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onOptionsItemSelected"), "ATTACHMENT", "The file is null");
            }
        } else if (item.getItemId() == R.id.menu_delete_file) {
            // A dialog still on screen is dismissed before the field is overwritten, so only one
            // stays open.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The new confirmation dialog is stored in the dialog field, so later cleanup can
            // dismiss it.
            dialog = DialogHelper.showDialog(this,
                    getResources().getString(R.string.dlg_title_confirm_deletion),
                    getResources().getQuantityString(R.plurals.dlg_msg_confirm_delete_attachment, 1, ""),
                    R.string.delete,
                    R.string.dialog_cancel,
                    0, true,
                    new GenericDialogClickListener(this, 2),
                    new DialogActionListener2(3));
        } else if (item.getItemId() == R.id.menu_rotate_file) {
            if (captionImage != null) {
                captionImage.setRotationClock(true);
            }
        }

        // The base handler runs for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        LOGGER.i(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onPause"), "ATTACHMENT", " onPause");
        pauseMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGGER.i(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onResume"), "ATTACHMENT", " onResume");
        startMedia();
    }

    @Override
    public final void onStart() {
        super.onStart();
        LOGGER.i(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onStart"), "ATTACHMENT", " onStart");
        startMedia();
        registerObservers();
    }

    @Override
    public final void onStop() {
        LOGGER.i(Pair.create(BaseMediaPreviewActivity.class.getSimpleName(), "onStop"), "ATTACHMENT", " onStop");
        pauseMedia();
        GifDrawable gifDrawable = this.gifDrawable;
        // A running GIF is stopped before stopPlayersAndDismiss recycles it.
        if (gifDrawable != null && gifDrawable.isRunning()) {
            this.gifDrawable.stop();
        }
        stopPlayersAndDismiss();
        // super.onStop runs last, after all media has been released.
        super.onStop();
    }

    public final void showSystemBars() {
        // Show the toolbar below the status bar
        toolbar.animate()
                .translationY(ViewHelper.getStatusBarHeight(this))
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200)
                .start();
        // Uses the same flags as hideSystemBars minus FULLSCREEN, so the status bar comes back
        // while the navigation bar stays hidden.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        barsHidden = false;
    }

    /**
     * Allow to toggle visibility of status/navbar depending on their actual state
     */
    public final void toggleSystemBars() {
        if (barsHidden) {
            // The caption animates in only if its description text is non-empty; hiding always
            // animates it out.
            boolean visible = !StringUtils.isEmpty(captionImage.captionText.getTxtDescription().getText());
            captionImage.animateCaption(visible);
            showSystemBars();
        } else {
            captionImage.animateCaption(false);
            hideSystemBars();
        }
    }
}
