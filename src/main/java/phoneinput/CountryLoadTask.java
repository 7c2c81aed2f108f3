/*
 * Loads the country list in the background and then fills an international phone number view with
 * it. onPostExecute runs only while the task's reference still holds the view. It hands the view
 * the list, installs a spinner adapter over it, and picks a starting country code. The code comes
 * from the first available source: a code saved on the view, the SIM country, the region of the
 * account's phone number, or, failing those, an asynchronous geolocation lookup.
 */
package phoneinput;

import app.util.PhoneNumberHelper;
import app.util.StringUtils;

import app.messaging2.CountryLoadCountryCodeListener;

import android.util.Pair;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.ui.view.phone.InternationalNumberInputView;

import java.lang.ref.Reference;
import java.util.Collections;
import java.util.List;

import app.picker.PickerAdapter;
import app.contacts5.ContactComparator;
import task.BaseAsyncTask;

public final class CountryLoadTask extends BaseAsyncTask<Void, Void, List<Country>> {
    public CountryLoadTask(Object referenceUI, int viewId)
    {
        super(referenceUI, viewId);
    }
    @Override
    public final List<Country> doInBackground(final Void... params)
    {
        // The application context is used, so the load does not depend on the view still being
        // alive.
        List<Country> countries = Country.loadCountries(MainApplication.getContext());
        // Sorting happens in place, so the view and the adapter receive the list already ordered.
        Collections.sort(countries, new ContactComparator(13));
        return countries;
    }
    @Override
    public final void onPostExecute(final List<Country> locations)
    {
        Reference<InternationalNumberInputView> referenceInternationalPhoneView = reference;
        // Nothing happens when the reference no longer holds the view by the time loading
        // finishes.
        if (referenceInternationalPhoneView.get() != null) {
            referenceInternationalPhoneView.get().setData(locations);
            PickerAdapter pickerAdapter = new PickerAdapter(referenceInternationalPhoneView.get().getContext(), locations, 2);
            referenceInternationalPhoneView.get().getSpinner().setAdapter(pickerAdapter);
            String simCountryCodeIso = PhoneNumberHelper.getSimCountryCode(referenceInternationalPhoneView.get().getContext());
            // A saved code wins over every other source and is cleared right after use, so it
            // applies only once. With a saved "FR" and a SIM country of "DE", FR is chosen, and a
            // later load with nothing saved falls back to DE.
            if (!StringUtils.isEmpty(referenceInternationalPhoneView.get().getSavedCountryCodeIso())) {
                referenceInternationalPhoneView.get().setCountryCodeIso(referenceInternationalPhoneView.get().getSavedCountryCodeIso());
                referenceInternationalPhoneView.get().setSavedCountryCodeIso(null);
            } else if (!StringUtils.isEmpty(simCountryCodeIso)) {
                referenceInternationalPhoneView.get().setCountryCodeIso(simCountryCodeIso);
            } else {
                STWAccountManager stwAccountManager = STWAccountManager.getInstance();
                String accountPhoneNumber = stwAccountManager.getAccountPhoneNumber(referenceInternationalPhoneView.get().getContext());
                if (!StringUtils.isEmpty(accountPhoneNumber)) {
                    PhoneNumberUtil phoneInternationalNumberInputView = PhoneNumberUtil.getInstance();
                    try {
                        // If the number cannot be parsed, the failure is only logged and no
                        // country code is set.
                        String regionCodeForNumber = phoneInternationalNumberInputView.getRegionCodeForNumber(phoneInternationalNumberInputView.parse(accountPhoneNumber, ""));
                        referenceInternationalPhoneView.get().setCountryCodeIso(regionCodeForNumber);
                    } catch (NumberParseException e) {
                        STWLoggerHelper.LOGGER.d(Pair.create("InternationalNumberInputView", "onPostExecute")
                                , "CUSTOM_VIEW", " phone number is not valid : " + e);
                    }
                } else {
                    // The result arrives asynchronously through a listener built around this task.
                    STWGeolocationManager.getInstance().getCountryCodeFromUserPosition(referenceInternationalPhoneView.get().getContext()
                            , new CountryLoadCountryCodeListener(this));
                }
            }
        }
    }
}
