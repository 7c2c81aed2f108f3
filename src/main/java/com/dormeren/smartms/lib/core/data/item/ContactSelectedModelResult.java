/*
 * Carries the outcome of a contact selection as four lists: phone items and business contact
 * items, each with a matching "added" list. Every getter and setter routes its list through
 * ListUtils.toArrayList. getCount sums only the two main lists.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;

import java.util.ArrayList;


public class ContactSelectedModelResult {


    private ArrayList<PhoneItem> mPhoneList;
    private ArrayList<ContactItem> mGroupContactBusinessList;
    private ArrayList<PhoneItem> mPhoneAddedList;
    private ArrayList<ContactItem> mGroupContactBusinessAddedList;


    /**
     * All four lists start empty, so a new instance reports getCount() of 0 and no field starts as
     * null.
     */
    public ContactSelectedModelResult() {
        mPhoneList = new ArrayList<>();
        mGroupContactBusinessList = new ArrayList<>();
        mPhoneAddedList = new ArrayList<>();
        mGroupContactBusinessAddedList = new ArrayList<>();
    }

    /**
     * @return the groupBusinessContactList
     */
    public ArrayList<ContactItem> getContactBusinessContactList() {
        // Returns the list stored by setGroupBusinessContactList. The getter and setter names
        // differ, but both use mGroupContactBusinessList.
        return ListUtils.toArrayList(mGroupContactBusinessList);
    }

    /**
     * @return the total number of contacts
     */
    public int getCount() {
        // Sums the phone list and the business contact list only, leaving out the added lists.
        // Example: 3 phones, 2 contacts and 4 added phones give 5.
        int count = 0;
        // Each list is checked for null because the setters store whatever ListUtils.toArrayList
        // returns.
        if (mPhoneList != null) {
            count += mPhoneList.size();
        }
        if (mGroupContactBusinessList != null) {
            count += mGroupContactBusinessList.size();
        }
        return count;
    }

    public ArrayList<ContactItem> getGroupContactBusinessAddedList() {
        return ListUtils.toArrayList(mGroupContactBusinessAddedList);
    }


    /**
     * @return the phoneAddedList
     */
    public ArrayList<PhoneItem> getPhoneAddedList() {
        return ListUtils.toArrayList(mPhoneAddedList);
    }

    /**
     * @return the phoneList
     */
    public ArrayList<PhoneItem> getPhoneList() {
        return ListUtils.toArrayList(mPhoneList);
    }

    /**
     * @param groupBusinessContactList the groupBusinessContactList to set
     */
    public void setGroupBusinessContactList(ArrayList<ContactItem> groupBusinessContactList) {
        this.mGroupContactBusinessList = ListUtils.toArrayList(groupBusinessContactList);
    }

    /**
     * @param groupContactBusinessAddedList the groupContactBusinessAddedList to
     *                                      set
     */
    public void setGroupContactBusinessAddedList(
            ArrayList<ContactItem> groupContactBusinessAddedList) {
        this.mGroupContactBusinessAddedList = ListUtils.toArrayList(groupContactBusinessAddedList);
    }


    /**
     * @param phoneAddedList the phoneAddedList to set
     */
    public void setPhoneAddedList(ArrayList<PhoneItem> phoneAddedList) {
        this.mPhoneAddedList = ListUtils.toArrayList(phoneAddedList);
    }

    /**
     * @param phoneList the phoneList to set
     */
    public void setPhoneList(ArrayList<PhoneItem> phoneList) {
        this.mPhoneList = ListUtils.toArrayList(phoneList);
    }

}
