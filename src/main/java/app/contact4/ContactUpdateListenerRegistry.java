package app.contact4;

import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;

import java.util.Collection;

/**
 * The holder of the contact update listeners that a contact MessageEventObserver tells of each
 * contact change (ContactManager).
 */
public interface ContactUpdateListenerRegistry {
    Collection<STWContactUpdateListener> getListeners();
}
