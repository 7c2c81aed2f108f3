package app.attachment5;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.util.List;

import app.ui.listener.ProgressCallback;

/**
 * The message composer (MessageContentEditView) as its screens and attachment previews see it; a
 * preview's delete button calls onRemove() on it.
 */
public interface ComposerView {
    void onRemove();

    void setOnSendListener(ProgressCallback onSendListener);

    void setAttachmentButtonVisibility(int attachmentButtonVisibility);

    void setContentText(String text);

    AppCompatImageView getSendButton();

    void setContentEditViewEnabled(boolean isEnabled);

    String getContentText();

    BaseAttachment getAttachment();

    ViewTreeObserver.OnGlobalLayoutListener getKeyboardViewTreeObserver();

    void setKeyboardVisible(boolean keyboardVisible);

    PopupWindow getCustomButtonPopup();

    View getEditView();

    void setListener(AttachmentSelectionListener listener);

    void setPopupHeight(int popupHeight);

    List<PhoneItem> getRecipients();

    void setVisbilityMessageBottomBarModeSelect(boolean visible);

    void setLocalAttachment(BaseAttachment attachment);

    void setAttachment(BaseAttachment attachment);
}
