/*
 * Supplies one page per message to a ViewPager. The constructor copies the given messages into
 * items. getCount reports their number. getItem builds a fresh MessagePagerFragment whose
 * arguments carry only the message id at that position.
 */
package app.callbacks;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import android.os.Bundle;

import app.settings.MessagePagerFragment;
import app.util.ListUtils;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;

import java.util.ArrayList;

public final class MessagePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Public and not final, so it can be replaced after construction; getCount returns 0 when it
     * is null.
     */
    public ArrayList items;
    public final AttachmentListener listener;

    @Override
    public final int getCount() {
        ArrayList arrayList = this.items;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    public MessagePagerAdapter(FragmentManager fragmentManager, ArrayList messages, AttachmentListener attachmentListener) {
        super(fragmentManager);
        this.items = ListUtils.toArrayList(messages);
        this.listener = attachmentListener;
    }

    /**
     * The page of one message: MessagePagerFragment loads it from its id and reaches the popup through
     * the shared attachment listener.
     */
    @Override
    public final Fragment getItem(int position) {
        // The field is static, so it always holds the listener of whichever adapter built a page
        // most recently.
        MessagePagerFragment.helper = this.listener;
        Integer messageId = ((STWBaseMessage) this.items.get(position)).getMessageId();
        Bundle arguments = new Bundle();
        if (messageId != null) {
            // With a null id the bundle stays empty, and the fragment gets no baseMessage key.
            arguments.putInt("baseMessage", messageId);
        }
        MessagePagerFragment fragment = new MessagePagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    // -2: position unknown, so every page is rebuilt on refresh
    @Override
    public final int getItemPosition(Object object) {
        return -2;
    }
}
