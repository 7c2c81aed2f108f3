/*
 * Shows a titled text line from a vCard and lets the user mark it hidden: tapping the icon dims
 * the text and sets hidden, and tapping the text restores it. Callers read the public hidden flag
 * to learn the user's choice. setHiddenMode fixes that choice by removing both listeners.
 */
package com.dormeren.smartms.ui.view.vcard;

import app.util.StringUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * The <code>VCardItemContentPreview</code> class defines Preview content of  VCard Item
 * <p/>
 */
public class VCardItemContentPreview extends LinearLayout implements View.OnClickListener {

    public final CustomFontTextView titleView;

    public final CustomFontTextView contentView;

    public final AppCompatImageView iconView;

    /**
     * True while the text is dimmed or the row is locked by setHiddenMode.
     */
    public boolean hidden = false;

    public VCardItemContentPreview(Context context) {
        this(context, null);
    }

    public VCardItemContentPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VCardItemContentPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        inflate(getContext(), R.layout.vcard_item_content_preview, this);
        titleView = findViewById(R.id.vcard_title);
        contentView = findViewById(R.id.vcard_content);
        iconView = findViewById(R.id.vcard_show_icon);

        contentView.setOnClickListener(this);
        iconView.setOnClickListener(this);

    }

    @Override
    public final void onClick(View v) {

        if (v.getId() == R.id.vcard_content) {
            contentView.setAlpha(1);
            iconView.setVisibility(VISIBLE);
            hidden = false;

        } else if (v.getId() == R.id.vcard_show_icon) {
            iconView.setVisibility(INVISIBLE);
            // Alpha 0.3 dims the text but keeps it on screen, so a tap on it can undo the choice.
            contentView.setAlpha(.3f);
            hidden = true;
        }
    }

    public void setHiddenMode() {
        iconView.setVisibility(INVISIBLE);
        // With both listeners cleared onClick never runs again, so hidden stays true until
        // setVCardContent receives empty content.
        contentView.setOnClickListener(null);
        iconView.setOnClickListener(null);
        hidden = true;
    }

    public void setVCardContent(String content) {
        // Empty content hides the whole row and resets hidden, so a row with nothing to show is
        // not reported as hidden.
        if (StringUtils.isEmpty(content)) {
            setVisibility(GONE);
            hidden = false;
        } else {
            contentView.setText(content);
            setVisibility(VISIBLE);
        }

    }

    public void setVCardTitle(String title) {
        titleView.setText(title);
    }

}
