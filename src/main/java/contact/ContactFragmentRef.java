/*
 * Holds one final reference to a ContactFragment.
 */
package contact;

public final class ContactFragmentRef {
    public final ContactFragment fragment;

    public ContactFragmentRef(ContactFragment fragment) {
        this.fragment = fragment;
    }
}
