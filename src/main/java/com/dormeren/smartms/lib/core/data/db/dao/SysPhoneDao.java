/*
 * LazyPhoneItem stores a raw number and puts off validating and formatting it until either getter
 * is first called. updatePhoneNumber does that work once, writes the result into the PhoneItem
 * fields through their setters, then clears the raw string so later reads go straight to the
 * superclass values. As an inner class, each LazyPhoneItem needs an enclosing SysPhoneDao.
 */
package com.dormeren.smartms.lib.core.data.db.dao;

import android.content.Context;

import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import impl.sdk.lib.core.common.manager.context.AppContext;
import impl.sdk.lib.core.common.util.PhoneNumberHelper;

public class SysPhoneDao {

    /**
     * Phone object that lazy load its fields parsing.
     */
    public class LazyPhoneItem extends PhoneItem {
        private String mPhoneNumber;

        public void _lazySetNumber(String phone) {
            mPhoneNumber = phone;
        }

        private void updatePhoneNumber() {
            Context context = AppContext.getContext();
            if (mPhoneNumber != null) {
                if (PhoneNumberHelper.isValidNumber(context, mPhoneNumber)) {
                    _setInternationalNumber(PhoneNumberHelper.formatInternational(
                            PhoneNumberHelper.parseNumber(context, mPhoneNumber), true));
                    _setIsValidPhoneNumber(true);
                } else {
                    // An invalid number is kept as given, flagged invalid rather than dropped.
                    _setInternationalNumber(mPhoneNumber);
                    _setIsValidPhoneNumber(false);
                }
                // Clearing marks the parse as done; a later _lazySetNumber call re-arms it for the
                // next getter.
                mPhoneNumber = null;
            }
        }

        @Override
        public String getInternationalNumber() {
            updatePhoneNumber();
            return super.getInternationalNumber();
        }

        @Override
        public boolean isValidPhoneNumber() {
            updatePhoneNumber();
            return super.isValidPhoneNumber();
        }
    }
}
