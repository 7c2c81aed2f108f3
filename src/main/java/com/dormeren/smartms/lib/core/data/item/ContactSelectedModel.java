package com.dormeren.smartms.lib.core.data.item;

import java.util.ArrayList;

import com.dormeren.smartms.lib.core.data.item.ListUtils;

/**
 * Holds selected and received phones and business contacts. Every setter and getter copies the
 * list, so callers never share the internal lists.
 */
public class ContactSelectedModel  {
    private ArrayList<PhoneItem> mPhoneSelectedList = new ArrayList<>();
    private ArrayList<ContactItem> mGroupContactBusinessSelectedtList = new ArrayList<>();
    private ArrayList<PhoneItem> mPhoneReceivedList = new ArrayList<>();
    private ArrayList<ContactItem> mGroupContactBusinessReceivedList = new ArrayList<>();

    public ArrayList<ContactItem> getContactBusinessContactList() {
        return ListUtils.copyToArrayList(mGroupContactBusinessSelectedtList);
    }

    /**
     * Counts only the selected lists; received entries are not included. For example, 2 phones
     * plus 3 contacts gives 5.
     */
    public int getCount() {
        int count = mPhoneSelectedList != null ? mPhoneSelectedList.size() : 0;
        count += mGroupContactBusinessSelectedtList != null ? mGroupContactBusinessSelectedtList.size() : 0;
        return count;
    }

    public ArrayList<ContactItem> getGroupContactBusinessReceivedList() {
        return ListUtils.copyToArrayList(mGroupContactBusinessReceivedList);
    }

    public ArrayList<PhoneItem> getPhoneReceivedList() {
        return ListUtils.copyToArrayList(mPhoneReceivedList);
    }

    public ArrayList<PhoneItem> getPhoneSelectedList() {
        return ListUtils.copyToArrayList(mPhoneSelectedList);
    }

    public void setGroupBusinessContactList(ArrayList<ContactItem> contactList) {
        // Whether a null list becomes null or empty depends on ListUtils.copyToArrayList; getCount
        // guards against null either way.
        mGroupContactBusinessSelectedtList = ListUtils.copyToArrayList(contactList);
    }

    public void setGroupContactBusinessReceivedList(ArrayList<ContactItem> contactList) {
        mGroupContactBusinessReceivedList = ListUtils.copyToArrayList(contactList);
    }

    public void setPhoneReceivedList(ArrayList<PhoneItem> phoneList) {
        mPhoneReceivedList = ListUtils.copyToArrayList(phoneList);
    }

    public void setPhoneSelectedList(ArrayList<PhoneItem> phoneList) {
        mPhoneSelectedList = ListUtils.copyToArrayList(phoneList);
    }
}
