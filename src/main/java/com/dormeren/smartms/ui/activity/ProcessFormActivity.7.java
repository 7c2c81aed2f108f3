package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.attachment.UploadFileAttachmentView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSnakeInfo;
import com.teamontherun.R;

import app.main.client.lib.storage.prefs.data.PreferencesHelper;
import app.main.client.settings.AppConstants;
import app.main.client.tools.ProcessFormState;
import app.main.client.ui.activity.ProcessFormLayoutListener;
import app.main.client.ui.activity.ProcessFormNavigationListener;
import app.main.client.ui.activity.ProcessNameClickListener;
import app.main.client.ui.activity.ProcessNameFocusListener;
import app.main.client.ui.activity.TakeTheLeadClickListener;
import app.main.client.ui.loader.ProcessLoader;
import app.main.client.ui.model.ProcessData;
import app.main.client.ui.view.mybusiness.widgets.AttachmentWidgetView;
import app.main.client.ui.widget.ProcessWidgetController;
import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class ProcessFormActivity extends BaseActivity
        implements MBFloatingMenu.OptionClickListener,
        IAttachmentLoaderCallback,
        UploadFileAttachmentView.AttachmentListener,
        MyBusinessWidgetNfcActivity.NfcListener, LoaderManager.LoaderCallbacks {

    private static final String LOG_TAG = "ProcessFormActivity";

    private static final int PROCESS_ID = 11;

    public CustomFontTextView processNameLabel;
    public MyBusinessAutoCompleteTextView processNameInput;
    public TextView labelView;
    public TextView infoText;
    public LinearLayout rootLayout;
    public ScrollView scrollView;
    public LinearLayout attachmentLayout;
    public AlertDialog alertDialog2;
    public int displayMode;
    public String processUuid;
    public String templateUuid;
    public boolean draftPending;
    public boolean autoSaveEnabled = true;
    public ProcessWidgetController widgetContainer;
    public LinearLayout headerLayout;
    public DialogFragment dialogFragment;
    public AttachmentWidgetView.AttachmentCallback attachmentCallback;
    public LinearLayout attachmentContainer;
    public LinearLayout contentLayout;
    public CustomFontTextView takeLeadText;
    public MBFloatingMenu floatingMenu;

    public Toolbar toolbar;

    public MyBusinessSnakeInfo snakeInfo;
    public UploadFileAttachmentView attachmentView;
    public MyBusinessSectionsView sectionsView;

    @Override
    public void onComplete(@Nullable BaseAttachment attachment) {
        // The progress dialog is dismissed before any early return so it never stays on screen
        // after the attachment finishes.
        dismissDialogFragment();
        // A missing attachment or URI is logged and dropped, and the callback is not called.
        if (attachment == null || attachment.getAttachmentUri() == null) {
            LOGGER.w(Pair.create(LOG_TAG, "onComplete"), "MY_BUSINESS", "attachmentUri is empty");
            return;
        }
        // No callback is registered until a widget asks for an attachment, so results arriving
        // without one are ignored.
        if (attachmentCallback != null)
            attachmentCallback.onAttachment(attachment);
    }

    @Override
    public void onError(@NonNull com.dormeren.smartms.lib.core.api.Error error) {
        // The cast assumes every error delivered here is a MessagingError; any other Error type
        // fails with ClassCastException.
        MessagingError messagingError = (MessagingError) error;
        dismissDialogFragment();
        // Code 27 is handled as the file size limit; every other code is reported as an
        // unsupported or corrupted file.
        if (messagingError.getCode() == 27) {
            LOGGER.w(Pair.create(LOG_TAG, "onComplete"), "MY_BUSINESS", "File size limit reached");
            Toast.makeText(this, R.string.attachment_too_big, Toast.LENGTH_SHORT).show();
        } else {
            LOGGER.e(Pair.create(LOG_TAG, "onComplete"), "MY_BUSINESSWIDGET",
                    "Attachment error : the selected file appears to be unsupported or corrupted");
            Toast.makeText(this, R.string.attachment_error_file_corrupt, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        LOGGER.d(Pair.create(LOG_TAG, "onKeyDown"), "MY_BUSINESSWIDGET",
                "mUploadFileAttachmentView.isShowing()= " + attachmentView.attachmentPopup.isShowing());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press only closes the attachment popup; a second one goes through the
            // exit flow.
            if (attachmentView.attachmentPopup.isShowing())
                toggleAttachmentMenu(false);
            else
                onExitClicked();
            // Returning false after handling back keeps the default back behaviour from also
            // running, so the activity is closed only through onExitClicked or stays open while
            // the popup closes.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
            this.alertDialog2 = null;
        }
        this.dismissDialogFragment();
        // Destroying the loader here stops a late load result from reaching this activity after it
        // is gone.
        getSupportLoaderManager().destroyLoader(PROCESS_ID);
        if (widgetContainer != null)
            widgetContainer.release();
        // The auto-save timer must stop before destruction so it does not save from a dead
        // activity.
        stopAutoSaveTimer();
        // Cleared here to match the true set at the end of initView; both sides must stay paired
        // or the shared state reports a closed form as open.
        ProcessFormState.getInstance().isOpen = false;
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_form);
        toolbar = findViewById(R.id.process_form_activity_action_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_back_icon);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initView();
    }

    private void initView() {
        processNameLabel = findViewById(R.id.activity_process_form_process_name_label);
        processNameInput = findViewById(R.id.activity_process_form_process_name_edit);
        labelView = findViewById(R.id.activity_process_form_process_name_text);
        infoText = findViewById(R.id.activity_process_form_process_initiator_text_view);
        rootLayout = findViewById(R.id.activity_process_form_section_widgets_body);
        scrollView = findViewById(R.id.activity_process_form_section_body_scroll_view);
        sectionsView = findViewById(R.id.activity_process_form_section_view);
        snakeInfo = findViewById(R.id.activity_process_form_snake_info);
        // The footer is sized to the stored keyboard height, so the attachment panel takes the
        // same space as the soft keyboard; the default applies when no height was saved yet.
        int mKeyboardHeight = PreferencesHelper.getPreferences(this)
                .getInt("keyboard_height", AppConstants.DEFAULT_KEYBOARD_HEIGHT);
        LOGGER.d(Pair.create(LOG_TAG, "initView"), "MY_BUSINESS",
                "keyboardHeight = " + mKeyboardHeight);
        attachmentLayout = findViewById(R.id.activity_process_form_footer_container);
        LinearLayout.LayoutParams pushMessageContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mKeyboardHeight);
        attachmentLayout.setLayoutParams(pushMessageContainerParams);
        attachmentView = new UploadFileAttachmentView(this);
        headerLayout = findViewById(R.id.activity_process_form_parent);
        attachmentContainer = findViewById(R.id.process_form_container);
        contentLayout = findViewById(R.id.activity_process_form_process_name_container);
        videoStreamingBar = findViewById(R.id.video_streaming_header_bar);
        takeLeadText = findViewById(R.id.activity_process_form_process_take_the_lead_information_text_view);
        floatingMenu = findViewById(R.id.activity_process_form_floating_action_menu);

        SpannableString ss = new SpannableString(getString(R.string.my_business_take_the_lead_information));
        int start = ss.toString().indexOf("#iconButton");
        ImageSpan selfieDrawable = new ImageSpan(this, R.drawable.ic_my_business_action_take_the_lead);
        // The span covers exactly the 11 characters of "#iconButton", so the marker text is
        // replaced by the icon; if the string lacks the marker, start is -1 and setSpan throws.
        ss.setSpan(selfieDrawable, start, start + 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        takeLeadText.setText(ss);

        // The intent is read before the listeners are attached, so displayMode and the UUIDs are
        // set before any of them can use the activity.
        initResolver();
        toolbar.setNavigationOnClickListener(new ProcessFormNavigationListener(this));

        headerLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ProcessFormLayoutListener(this));

        processNameInput.setOnFocusChangeListener(new ProcessNameFocusListener(this));

        contentLayout.setOnClickListener(new ProcessNameClickListener(this));

        takeLeadText.setOnClickListener(new TakeTheLeadClickListener(this));

        floatingMenu.setOptionOnClickListener(this);
        // Set last, once every view and listener is ready.
        ProcessFormState.getInstance().isOpen = true;
    }

    private void initResolver() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing ENTRANCE_TYPE reads as 0, which matches no case and leaves both UUIDs
                // null.
                displayMode = bundle.getInt("ENTRANCE_TYPE");
                switch (displayMode) {
                    // A new process starts from a template and has no process UUID yet, so it is
                    // marked as a pending draft.
                    case 26: // new process
                        LOGGER.d(Pair.create(LOG_TAG, "initResolver"), "MY_BUSINESS",
                                "ProcessFormActivity opened with mEntranceType = ENTRANCE_TYPE_NEW_PROCESS");
                        this.templateUuid = bundle.getString("template_uuid");
                        this.draftPending = true;
                        break;
                    // An existing process is already stored, so no draft is pending.
                    case 27: // existing process
                        LOGGER.d(Pair.create(LOG_TAG, "initResolver"), "MY_BUSINESS",
                                "ProcessFormActivity opened with mEntranceType = ENTRANCE_TYPE_EXISTING_PROCESS");
                        this.processUuid = bundle.getString("process_uuid");
                        this.setAnalyticsScreenName(processUuid);
                        this.draftPending = false;
                        break;
                    // Preview loads by process UUID but leaves draftPending and the analytics
                    // screen name unchanged.
                    case 39: // process preview
                        LOGGER.d(Pair.create(LOG_TAG, "initResolver"), "MY_BUSINESS",
                                "ProcessFormActivity opened with mEntranceType = ENTRANCE_TYPE_PREVIEW_PROCESS");
                        this.processUuid = bundle.getString("process_uuid");
                        LOGGER.d(Pair.create(LOG_TAG, "initResolver"), "MY_BUSINESS",
                                "mProcessUuid = " + processUuid);
                        break;
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        LOGGER.d(Pair.create(LOG_TAG, "onCreateOptionsMenu"), "MY_BUSINESS_PROCESS", "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.process_form_activity_menu, menu);
        return true;
    }

    @NonNull
    @Override
    public Loader<Pair<ProcessData, Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>>>> onCreateLoader
            (int id, @Nullable Bundle args) {
        LOGGER.i(Pair.create(LOG_TAG, "onCreateLoader"), "MY_BUSINESS",
                "onCreateLoader process task");
        // Each new load turns auto-save back on.
        autoSaveEnabled = true;
        // The loader gets processUuid, templateUuid and displayMode as set by initResolver; only
        // the UUID that matches the entrance type is non-null.
        final Loader<Pair<ProcessData, Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>>>> loader =
                new ProcessLoader(this, processUuid, templateUuid, displayMode);
        // forceLoad starts the load at once rather than waiting for the loader to be started.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(@Nullable Loader loader,
                               @NonNull Object data) {
        // The data is assumed to be the pair built by ProcessLoader: process data, then phones and
        // contacts.
        onProcessLoaded((Pair) data);
    }
}
