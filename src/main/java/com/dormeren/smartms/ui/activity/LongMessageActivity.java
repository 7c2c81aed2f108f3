/*
 * Shows the full body of one message, found by the "message_id" extra. onCreate looks up the
 * message through the messaging manager. It keeps the body only when the id is present, the
 * message exists and its body is not empty; in every other case it logs a warning and calls
 * finish. The view and toolbar setup then runs in all cases, and the body is set on the text view.
 * A MessageTitleLoader is then handed to TaskExecutor with the toolbar and the message id.
 */
package com.dormeren.smartms.ui.activity;

import app.util.StringUtils;

import app.timer.TaskExecutor;

import app.callbacks.MessageTitleLoader;

import app.camera.ui.CallbackClickListener;

import app.res.DrawableLoader;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;

import androidx.appcompat.widget.Toolbar;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import events.MainEvent;

import java.util.List;

public class LongMessageActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;
    public String messageId;
    public String messageBody;
    public Toolbar toolbar;
    public CustomFontTextView messageView;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_message);

        Intent intent = getIntent();
        if (null == intent) {
            STWLoggerHelper.LOGGER.w(Pair.create("LongMessageActivity", "initResolver"), "MESSAGE", "empty intent received!");
            finish();
        } else {
            messageId = intent.getStringExtra("message_id");
            // An empty id is treated the same as a missing intent: logged and finished.
            if (StringUtils.isEmpty(messageId)) {
                STWLoggerHelper.LOGGER.w(Pair.create("LongMessageActivity", "initResolver"), "MESSAGE", "empty intent received!");
                finish();
            } else {
                BaseMessage message = STWMessagingManager.getInstance().getMessageById(this, messageId);
                if (null == message) {
                    STWLoggerHelper.LOGGER.w(Pair.create("LongMessageActivity", "initResolver"), "MESSAGE", "message not found!");
                    finish();
                } else if (StringUtils.isEmpty((((MgmMessage) message).getBody()))) {
                    STWLoggerHelper.LOGGER.w(Pair.create("LongMessageActivity", "initResolver"), "MESSAGE", "message not found!");
                    finish();
                } else {
                    // messageBody is set only on this path; in every finishing case it stays null.
                    messageBody = ((MgmMessage) message).getBody();
                }
            }
        }

        messageView = findViewById(R.id.message_body_field);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new CallbackClickListener(this, 13));

        // Guarded, so a missing action bar skips only the back-arrow setup.
        if (getSupportActionBar() != null) {
            Drawable iconDrawable = DrawableLoader.getDrawable(this, R.drawable.ic_arrow_back_black);
            getSupportActionBar().setHomeAsUpIndicator(iconDrawable);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }

        // When onCreate has finished early, messageBody is null and the view shows no text.
        messageView.setText(messageBody);
        // The loader receives the toolbar and the id, so the title is filled in separately from
        // the body.
        TaskExecutor.execute(new MessageTitleLoader(this, toolbar, messageId));

    }

    @Override
    public final int getActivityType() {
        return 72;
    }

    @Override
    public final void onMainEventReceived(MainEvent mainEvent) {

    }

    @Override
    public final List sidePaddingViews() {
        // The toolbar and its wrapper are the views that receive side padding.
        return List.of(findViewById(R.id.toolbar), findViewById(R.id.toolbar_wrapper));
    }
}
