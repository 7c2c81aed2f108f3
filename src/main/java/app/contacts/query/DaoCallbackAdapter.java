package app.contacts.query;

import androidx.collection.h_2;

import lm.b_2;

/**
 * One adapter instance is bound to a single fetch operation, chosen by the code given at
 * construction.
 */
public final class DaoCallbackAdapter implements b_2 {
    public final int opCode;
    public final ContactCache cache;

    public DaoCallbackAdapter(ContactCache cache, int op) {
        this.opCode = op;
        this.cache = cache;
    }

    @Override
    public final Object invoke(Object item) {
        int op = this.opCode;
        // Throws ClassCastException if the item is not an h_2.
        h_2 result = (h_2) item;
        switch (op) {
            case 0:
                cache.fetchLinkedRecords(result);
                return Xl.m_2.a;
            case 1:
                cache.fetchLinkedItems(result);
                return Xl.m_2.a;
            case 2:
                cache.fetchLinkedEntries(result);
                return Xl.m_2.a;
            case 3:
                cache.fetchLinkedDetails(result);
                return Xl.m_2.a;
            // Every code other than 0 to 3 falls through to the extras fetch.
            default:
                cache.fetchLinkedExtras(result);
                return Xl.m_2.a;
        }
    }
}
