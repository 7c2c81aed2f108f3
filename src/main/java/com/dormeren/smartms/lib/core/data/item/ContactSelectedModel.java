/*
 * Holds two phone lists and two contact lists, one selected pair and one received pair, each
 * starting empty. Every getter and setter passes its list through ListUtils.toArrayList rather
 * than handing the field over directly.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;

import java.util.ArrayList;


public class ContactSelectedModel  {
    private ArrayList<PhoneItem> mPhoneSelectedList = new ArrayList<>();
    private ArrayList<ContactItem> mGroupContactBusinessSelectedtList = new ArrayList<>();
    private ArrayList<PhoneItem> mPhoneReceivedList = new ArrayList<>();
    private ArrayList<ContactItem> mGroupContactBusinessReceivedList = new ArrayList<>();

    /**
     * Returns the selected contact list, the same one setGroupBusinessContactList fills despite
     * the differing names.
     */
    public ArrayList<ContactItem> getContactBusinessContactList() {
        return ListUtils.toArrayList(mGroupContactBusinessSelectedtList);
    }

    public int getCount() {
        // Counts only the selected lists; the received lists are ignored and a null list counts as
        // 0. For example, 2 selected phones and 3 selected contacts give 5.
        int count = mPhoneSelectedList != null ? mPhoneSelectedList.size() : 0;
        count += mGroupContactBusinessSelectedtList != null ? mGroupContactBusinessSelectedtList.size() : 0;
        return count;
    }

    public ArrayList<ContactItem> getGroupContactBusinessReceivedList() {
        return ListUtils.toArrayList(mGroupContactBusinessReceivedList);
    }

    public ArrayList<PhoneItem> getPhoneReceivedList() {
        return ListUtils.toArrayList(mPhoneReceivedList);
    }

    public ArrayList<PhoneItem> getPhoneSelectedList() {
        return ListUtils.toArrayList(mPhoneSelectedList);
    }

    public void setGroupBusinessContactList(ArrayList<ContactItem> contactList) {
        mGroupContactBusinessSelectedtList = ListUtils.toArrayList(contactList);
    }

    public void setGroupContactBusinessReceivedList(ArrayList<ContactItem> contactList) {
        mGroupContactBusinessReceivedList = ListUtils.toArrayList(contactList);
    }

    public void setPhoneReceivedList(ArrayList<PhoneItem> phoneList) {
        mPhoneReceivedList = ListUtils.toArrayList(phoneList);
    }

    public void setPhoneSelectedList(ArrayList<PhoneItem> phoneList) {
        mPhoneSelectedList = ListUtils.toArrayList(phoneList);
    }
}
