package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyOnOffMessage;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Binding of layout emergency_on_off_message (EmergencyMessageOnOffView's row): its views have ids and no
 * expressions; the view sets their texts and backgrounds itself from the message kept here.
 */
public final class EmergencyOnOffMessageBindingImpl extends EmergencyOnOffMessageBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.content_layout, 1);
        sViewsWithIds.put(R.id.title_text, 2);
        sViewsWithIds.put(R.id.description_text, 3);
        sViewsWithIds.put(R.id.footer_layout, 4);
        sViewsWithIds.put(R.id.action_label_view, 5);
    }

    private long dirtyFlags;

    public EmergencyOnOffMessageBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private EmergencyOnOffMessageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (CustomFontTextView) bindings[2], (CustomFontTextView) bindings[3],
                (RelativeLayout) bindings[1], (CustomFontTextView) bindings[5], (LinearLayout) bindings[4]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setMessage(STWEmergencyOnOffMessage message) {
        mMessage = message;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(62);
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 62) {
            setMessage((STWEmergencyOnOffMessage) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
