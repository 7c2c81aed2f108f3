package app.callbacks;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.u0_2;

import app.util.ListUtils;

import java.util.ArrayList;

/**
 * Serves one page per entry in items. The page count follows the list size.
 */
public final class MessagePagerAdapter extends u0_2 {
    public ArrayList items;
    public final AttachmentListener listener;

    @Override
    public final int getCount() {
        ArrayList arrayList = this.items;
        // A null list counts as zero pages instead of throwing.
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

    // -2: position unknown, so every page is rebuilt on refresh
    @Override
    public final int getItemPosition(Object object) {
        return -2;
    }
}
