/*
 * Builds a phone entry widget from a country spinner and a number field, and converts between a
 * full international number and a dial code plus national digits. The constructor starts a
 * CountryLoadTask that loads and sorts the countries, fills the spinner through CountryAdapter and
 * then picks a starting country. Until that list arrives, setCountryCodeIso only stores the wanted
 * ISO code in savedCountryCodeIso; the task applies it and clears it once the adapter is set.
 * Pasting and setInternationalNumber split a full number into a spinner choice and national
 * digits, and getInternationalPhoneNumber joins them again. Country selection changes are reported
 * through NumberChangedListener.
 */
package com.dormeren.smartms.ui.view.phone;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.ui.view.customfont.CustomFontAutoCompleteTextView;
import com.teamontherun.R;

import app.core.base.data.model.country.helper.DialogHelper;
import app.core.base.ui.widget.phone.CountryComparator;
import app.core.base.ui.widget.phone.CountryInfo;
import app.core.base.ui.widget.phone.CountryLocationCallback;
import listener.NumberTextWatcher;
import app.core.base.util.PhoneNumberUtils;
import app.util.StringUtils;
import com.dormeren.smartms.util.task.WeakActivityTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compound view that owns the spinner and text field and listens for paste events on the text
 * field through OnPasteListener.
 */
public class GuestPhoneNumberInputView extends LinearLayout implements CustomFontAutoCompleteTextView.OnPasteListener {
    /**
     * Only stored and returned by its setter and getter; nothing else in this class reads it.
     */
    public String fixedInternationalNumber;
    /**
     * Notified with the dial code and national digits each time a spinner item is selected; may be
     * null, which the selection listener checks.
     */
    public NumberChangedListener numberChangedListener;
    public TextInputLayout phoneTextInputLayout;
    public CustomFontAutoCompleteTextView phoneNumberInput;
    public Spinner flagsSpinner;
    /**
     * Stays null until CountryLoadTask calls setData; setCountryCodeIso uses null to mean the list
     * has not loaded yet and defers the request.
     */
    public List<CountryInfo> countries = null;
    /**
     * Pending ISO region code to select once the list loads; onPostExecute applies it first and
     * then sets it back to null.
     */
    public String savedCountryCodeIso = null;
    /**
     * Numeric country calling code from the last parsed international number, for example 33 for a
     * French number; 0 means none is known. Used only when the spinner has no selection.
     */
    public int internationalCountryCode = 0;

    public GuestPhoneNumberInputView(@NonNull Context context) {
        this(context, null);
    }

    public GuestPhoneNumberInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The task is created before the layout is inflated, but its result is applied in
        // onPostExecute through getTarget(), which reaches the spinner set up by the lines below.
        new CountryLoadTask(this).execute();
        inflate(context, R.layout.view_guest_phone_number_input, this);
        phoneNumberInput = findViewById(R.id.guest_phone_number_input);
        flagsSpinner = findViewById(R.id.guest_flags_spinner);
        phoneTextInputLayout = findViewById(R.id.guest_phone_text_input_layout);
        // Each selection, whether made by the user or through setCountryCodeIso, goes to
        // countrySelectedListener.
        flagsSpinner.setOnItemSelectedListener(countrySelectedListener);
        phoneNumberInput.addTextChangedListener(new NumberTextWatcher(this));
        // Registers this view so pastes into the field are handled by onPaste instead of being
        // inserted as typed text.
        phoneNumberInput.setOnPastListener(GuestPhoneNumberInputView.this);
    }

    @Override
    public void onPaste() {
        STWLoggerHelper.LOGGER.d(Pair.create("GuestPhoneNumberInputView", "onPaste"), "CUSTOM_VIEW", "  onPaste ");
        STWLoggerHelper.LoggerDelegate d = STWLoggerHelper.LOGGER;
        Pair<String, String> pathLog = Pair.create("GuestPhoneNumberInputView", "pasteText");
        d.d(pathLog, "MY_BUSINESSWIDGET", "pasteText");
        // Stays empty when there is no clipboard service, no clip, or a clip without text; the
        // empty check below then leaves the field unchanged.
        String pasteData = "";
        ClipboardManager clipBoard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipBoard != null) {
            ClipData clipData = clipBoard.getPrimaryClip();
            if (clipData != null) {
                // non-text clips (e.g. URIs) have no text
                CharSequence clipText = clipData.getItemAt(0).getText();
                if (clipText != null) {
                    pasteData = clipText.toString();
                }
            }
        }
        String phoneNumberToPaste = null;
        d.d(Pair.create("GuestPhoneNumberInputView", "pasteText"), "CUSTOM_VIEW", "Past number from  clipboard");
        if (TextUtils.isEmpty(pasteData)) {
            STWLoggerHelper.LOGGER.d(Pair.create("GuestPhoneNumberInputView", "pasteText"), "CUSTOM_VIEW", "  pasteData is null");
        } else {
            // A leading "+" is added because parsing with an empty region, as done later in
            // setInternationalNumber, needs the number in international form.
            phoneNumberToPaste = "" + pasteData;
            if (!phoneNumberToPaste.startsWith("+")) {
                phoneNumberToPaste = "+".concat(phoneNumberToPaste);
            }
            STWLoggerHelper.LOGGER.d(Pair.create("GuestPhoneNumberInputView", "pasteText"), "CUSTOM_VIEW", "  check if phoneNumberToPaste is valid phone number");
            if (PhoneNumberUtils.isValid(phoneNumberToPaste)) {
                setInternationalNumber(phoneNumberToPaste);
            } else {
                // Fallback for text that is not a valid number: characters outside the pattern's
                // character class are removed and the rest replaces the field's whole content, not
                // only the cursor position.
                pasteData = StringUtils.isEmpty(pasteData) ? null : pasteData.replaceAll("[^\\.[0-9](\\s?:#;\\-.*N\\/)]", "");
                phoneNumberInput.setText(pasteData);
                STWLoggerHelper.LOGGER.d(Pair.create("GuestPhoneNumberInputView", "pasteText"), "CUSTOM_VIEW", "Invalid phone number!");
            }
        }

    }

    public void setDeleteIconVisibility(boolean visible) {
        phoneNumberInput.setDeleteIconVisibility(visible);
    }

    public void setHint(@NonNull String hint) {
        phoneNumberInput.setHint(hint);
    }

    /**
     * Stores a list built by DialogHelper from the loaded countries; once it is non-null,
     * setCountryCodeIso selects immediately instead of deferring.
     */
    public void setData(List<CountryInfo> countries) {
        this.countries = DialogHelper.buildCountryList(countries);
    }

    /**
     * @return The country code preceded with "+".
     */
    @NonNull
    public String getCountryCode() {
        // getSelectedItem returns null while the spinner has no adapter or no items, which is the
        // case until the country task finishes.
        CountryInfo currentItem = (CountryInfo) flagsSpinner.getSelectedItem();
        if (null == currentItem) {
            return "";
        }
        // For a country with dial code 33 this returns "+33".
        return "+" + currentItem.dialCode;
    }

    /**
     * @return The country ISO code set with county dialCode.
     */
    @Nullable
    public String getCountryCodeISO() {
        // Returns null, not an empty string, when nothing is selected, unlike getCountryCode.
        CountryInfo currentItem = (CountryInfo) flagsSpinner.getSelectedItem();
        if (null == currentItem) {
            return null;
        }
        return currentItem.getIsoCode();
    }

    /**
     * stringResId is read only when isError is true; passing false clears any shown error text.
     */
    public void setErrorPhoneTextInput(boolean isError, int stringResId) {
        phoneTextInputLayout.setErrorEnabled(isError);
        if (isError) {
            phoneTextInputLayout.setError(getContext().getString(stringResId));
        } else {
            phoneTextInputLayout.setError(null);
        }
    }

    @NonNull
    public String getFixedInternationalNumber() {
        return fixedInternationalNumber;
    }

    public void setFixedInternationalNumber(@NonNull String fixedInternationalNumber) {
        this.fixedInternationalNumber = fixedInternationalNumber;
    }

    /**
     * Forwards to the inner text field, so focus events come from the number field and not from
     * this container.
     */
    public void setOnFocusChangeListener(@Nullable OnFocusChangeListener l) {
        phoneNumberInput.setOnFocusChangeListener(l);
    }

    public void setOnNumberChangedListener(@Nullable NumberChangedListener l) {
        this.numberChangedListener = l;
    }

    public void setOnTouchListener(@Nullable View.OnTouchListener l) {
        phoneNumberInput.setOnTouchListener(l);
    }

    public void setOnEditorActionListener(@NonNull TextView.OnEditorActionListener l) {
        phoneNumberInput.setOnEditorActionListener(l);
    }

    /**
     * @return The national number preceded with "+" followed by the country code.
     */
    @NonNull
    public String getInternationalPhoneNumber() {
        String internationalNumber = "";
        // An empty field yields "" even when a country is selected, so callers never get a bare
        // dial code.
        if (StringUtils.isEmpty(phoneNumberInput.getText())) {
            return "";
        }
        CountryInfo currentItem = (CountryInfo) flagsSpinner.getSelectedItem();
        // With no spinner selection, the number can only be built from internationalCountryCode,
        // which setInternationalNumber fills; if that is still 0, the result stays "".
        if (null == currentItem) {
            if (internationalCountryCode != 0) {
                //number included "+" with international code
                internationalNumber = "+" + internationalCountryCode + " " + phoneNumberInput.getText().toString();
                internationalNumber = PhoneNumberUtils.format(internationalNumber, "", "");
            }
        } else {
            // With dial code 33 and field text "612345678", the string passed to format is "+33
            // 612345678", together with the item's ISO code and dial code.
            internationalNumber = "+" + currentItem.dialCode + " " + phoneNumberInput.getText().toString();
            internationalNumber = PhoneNumberUtils.format(internationalNumber, currentItem.getIsoCode(), currentItem.dialCode);
            // If the formatted result fails validation, the raw "+code digits" string is run
            // through parseWithDefaults with the view's context instead.
            if (!PhoneNumberUtils.isValid(internationalNumber)) {
                internationalNumber = PhoneNumberUtils.parseWithDefaults(getContext(), "+" + currentItem.dialCode + " " + phoneNumberInput.getText().toString());
            }
        }
        return internationalNumber;
    }

    @NonNull
    public String getNationalPhoneNumber() {
        // The text is trimmed, so surrounding spaces never reach listeners or callers.
        if (StringUtils.isEmpty(phoneNumberInput.getText())) {
            return "";
        }
        return phoneNumberInput.getText().toString().trim();
    }

    /**
     * Replaces the field text, which also triggers the NumberTextWatcher attached in the
     * constructor.
     */
    public void setNationalPhoneNumber(@NonNull String nationalPhone) {
        phoneNumberInput.setText(nationalPhone);
    }

    public void setImeOptions(int imeOptions) {
        phoneNumberInput.setImeOptions(imeOptions);
    }

    public void setHintText(@NonNull String hintText) {
        // findViewById returns null when the inflated layout has no view with that id; this guard
        // skips the hint in that case.
        if (phoneTextInputLayout == null)
            return;
        phoneTextInputLayout.setHint(hintText);
    }

    public void setCompoundDrawablesRelativeWithIntrinsicBounds(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        phoneNumberInput.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    /**
     * @return The saved country code ISO.
     */
    public String getSavedCountryCodeIso() {
        return savedCountryCodeIso;
    }

    /**
     * Set the saved the country code ISO.
     *
     * @param defaultCountryCodeIso
     */
    public void setSavedCountryCodeIso(String defaultCountryCodeIso) {
        // Overwrites any pending code; a later load will select this one instead of the default
        // region.
        this.savedCountryCodeIso = defaultCountryCodeIso;
    }

    /**
     * Set phone number.
     * Value may begin with "+" or "00" plus country code, or with the country code only, in which case "+" is prepended.
     *
     * @param internationalNumber A valid international phone number.
     */
    public void setInternationalNumber(@Nullable String internationalNumber) {

        // Splits a full number into the spinner country and the national digits. A leading "00" is
        // swapped for "+" ("0033612345678" becomes "+33612345678"), and a number with no prefix
        // gets "+", so "33612345678" becomes the same value. Parsing with an empty region then
        // finds the region and country code from the number itself.
        PhoneNumberUtil phoneUtil;
        Phonenumber.PhoneNumber phoneAccount;

        // Null or empty input returns at once, leaving the spinner and field as they were.
        if (StringUtils.isNullOrEmpty(internationalNumber)) {
            return;
        }
        if ("".equals(internationalNumber)) {
            setNationalPhoneNumber("");
            return;
        }
        if (internationalNumber.startsWith("00")) {
            internationalNumber = "+" + internationalNumber.substring(2);
        } else if (!internationalNumber.startsWith("+")) {
            internationalNumber = "+" + internationalNumber;
        }

        try {
            phoneUtil = PhoneNumberUtil.getInstance();
            phoneAccount = phoneUtil.parse(internationalNumber, "");
            // For "+33612345678" this gives region "FR", which is passed to setCountryCodeIso; if
            // the country list is not loaded yet, it is saved and selected later.
            String savedCountryCode = phoneUtil.getRegionCodeForNumber(phoneAccount);

            setCountryCodeIso(savedCountryCode);

            // The calling code is looked up again from the region, so the spinner-less path in
            // getInternationalPhoneNumber can rebuild "+33 ...".
            internationalCountryCode = phoneUtil.getCountryCodeForRegion(savedCountryCode);
            // getNationalNumber is a long, so the text written is only its digits, e.g.
            // "612345678", with no separators or leading zeros.
            setNationalPhoneNumber(String.valueOf(phoneAccount.getNationalNumber()));

        } catch (NumberParseException e) {
            // On a parse failure, only a log entry is made; the field, spinner and
            // internationalCountryCode keep their earlier values.
            STWLoggerHelper.LOGGER.e(Pair.create("GuestPhoneNumberInputView", "setInternationalNumber"), "MY_BUSINESSWIDGET", "NumberParseException : Invalid phone number!");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling a LinearLayout does not disable its children, so the field and spinner are
        // disabled directly.
        super.setEnabled(enabled);
        phoneNumberInput.setEnabled(enabled);
        flagsSpinner.setEnabled(enabled);
    }

    public void setCountryCodeIso(@NonNull String countryCode) {
        // Before the list is loaded, the code is kept in savedCountryCodeIso so onPostExecute can
        // select it once the spinner has an adapter.
        if (null == countries) {
            this.savedCountryCodeIso=countryCode;
            STWLoggerHelper.LOGGER.d(Pair.create("GuestPhoneNumberInputView", "setCountryCodeIso"), "MY_BUSINESSWIDGET", "mData is null : save default countryCodeIso in order to display it when country code iso list is prepared");
        } else {
            // Walks every adapter position and compares the ISO code at the same index in
            // countries; setSelection is called for each match, so with repeated codes the last
            // matching index stays selected.
            for (int i = 0; i < flagsSpinner.getAdapter().getCount(); i++) {

                if (countries.get(i).getIsoCode().equals(countryCode)) {

                    flagsSpinner.setSelection(i);
                }
            }
        }
    }


    public int getPhoneNumberTextWidh() {
        return phoneNumberInput.getWidth();
    }


    public NumberChangedListener getNumberChangedListener() {
        return numberChangedListener;
    }

    public Spinner getSpinner() {
        return flagsSpinner;
    }

    /**
     * Reports each new selection to the current listener with the new dial code and the field's
     * current trimmed digits; nothing is sent when no listener is set.
     */
    @NonNull
    public AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (getNumberChangedListener() != null)
                getNumberChangedListener().onNumberChanged(getCountryCode(), getNationalPhoneNumber());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    /**
     * Callback contract for owners of this view; countrySelectedListener calls onNumberChanged
     * with a "+"-prefixed code and trimmed national digits.
     */
    public interface NumberChangedListener {

        void onNumberChanged(@NonNull String countryCode, @NonNull String nationalNumber);

        void onNumberUpdated(@NonNull String countryCode, @NonNull String nationalNumber);

    }

    /**
     * Loads the country list for a GuestPhoneNumberInputView, fills its spinner, and chooses the
     * first country to show.
     */
    public static class CountryLoadTask extends WeakActivityTask<GuestPhoneNumberInputView, Void, List<CountryInfo>> {

        public CountryLoadTask(GuestPhoneNumberInputView activity) {
            super(activity);
        }

        @Override
        public List<CountryInfo> doInBackground(Void... params) {
            // Builds the list from the application context and sorts it with CountryComparator,
            // which is given this task; the sorted list is the return value.
            List<CountryInfo> countries = CountryInfo.getAll(MainApplication.getContext());
            Collections.sort(countries, new CountryComparator(this));
            return countries;
        }

        @Override
        public void onPostExecute(List<CountryInfo> countries) {
            // If getTarget() returns null, nothing is applied: no data, no adapter and no
            // selection.
            if (null != getTarget()) {
                // setData must run before setCountryCodeIso below so countries is non-null;
                // otherwise the code would only be stored again instead of selected.
                getTarget().setData(countries);
                CountryAdapter c = new CountryAdapter(getTarget().getContext(), countries);
                getTarget().getSpinner().setAdapter(c);

                // Starting country, in order of preference: a code saved before the list loaded,
                // then the default ISO from PhoneNumberUtils, then the region of the account's
                // phone number, and last the user's position through the geolocation manager.
                String defaultIso = PhoneNumberUtils.getDefaultCountryIso(getTarget().getContext());
                if (!StringUtils.isEmpty(getTarget().getSavedCountryCodeIso())) {
                    getTarget().setCountryCodeIso(getTarget().getSavedCountryCodeIso());
                    // Cleared after use so a later load does not override a choice made
                    // afterwards.
                    getTarget().setSavedCountryCodeIso(null);
                } else if (!StringUtils.isEmpty(defaultIso))
                    getTarget().setCountryCodeIso(defaultIso);
                else {
                    String accountPhonenumber = STWAccountManager.getInstance().getAccountPhoneNumber(getTarget().getContext());
                    if (!StringUtils.isEmpty(accountPhonenumber)) {
                        String countryCode;
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        try {
                            // The account number is parsed with an empty region, so only a number
                            // in international form gives a region; any other number throws and is
                            // only logged.
                            Phonenumber.PhoneNumber phoneAccount = phoneUtil.parse(accountPhonenumber, "");
                            countryCode = phoneUtil.getRegionCodeForNumber(phoneAccount);
                            getTarget().setCountryCodeIso(countryCode);
                        } catch (NumberParseException e) {
                            STWLoggerHelper.LOGGER.d(Pair.create("GuestPhoneNumberInputView", "onPostExecute"), "CUSTOM_VIEW", " phone number is not valid : " + e);
                        }
                    } else {
                        STWGeolocationManager geolocationProvider = STWGeolocationManager.getInstance();
                        // With no saved code, no default ISO and no account number, the region
                        // comes from the user's position; the result is handled by
                        // CountryLocationCallback, which is given this task.
                        geolocationProvider.getCountryCodeFromUserPosition(getTarget().getContext(), new CountryLocationCallback(this));
                    }
                }
            }

        }

    }


    /**
     * Spinner adapter for CountryInfo items: getView draws the closed spinner (flag, dial code,
     * expand icon) and getDropDownView draws each list row (flag, name, dial code).
     */
    public static class CountryAdapter extends ArrayAdapter<CountryInfo> {

        public LayoutInflater inflater;
        /**
         * Maps a two-letter ISO region code to a flag drawable; several codes share one drawable,
         * for example GF, GP, MQ, NC, RE, BL, PM and WF all use flag_fr, and VI uses flag_vg.
         */
        public Map<String, Integer> flagResources = new HashMap<>();

        public CountryAdapter(Context context, List<CountryInfo> countries) {
            // Resource id 0 is passed because both view methods below inflate their own layouts
            // instead of using the ArrayAdapter default.
            super(context, 0, countries);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            flagResources.put("AF", R.mipmap.flag_af);
            flagResources.put("AL", R.mipmap.flag_al);
            flagResources.put("DZ", R.mipmap.flag_dz);
            flagResources.put("AS", R.mipmap.flag_as);
            flagResources.put("AD", R.mipmap.flag_ad);
            flagResources.put("AO", R.mipmap.flag_ao);
            flagResources.put("AI", R.mipmap.flag_ai);
            flagResources.put("AG", R.mipmap.flag_ag);
            flagResources.put("AR", R.mipmap.flag_ar);
            flagResources.put("AM", R.mipmap.flag_am);
            flagResources.put("AW", R.mipmap.flag_aw);
            flagResources.put("AU", R.mipmap.flag_au);
            flagResources.put("AT", R.mipmap.flag_at);
            flagResources.put("AZ", R.mipmap.flag_az);
            flagResources.put("BS", R.mipmap.flag_bs);
            flagResources.put("BH", R.mipmap.flag_bh);
            flagResources.put("BD", R.mipmap.flag_bd);
            flagResources.put("BB", R.mipmap.flag_bb);
            flagResources.put("BY", R.mipmap.flag_by);
            flagResources.put("BE", R.mipmap.flag_be);
            flagResources.put("BZ", R.mipmap.flag_bz);
            flagResources.put("BJ", R.mipmap.flag_bj);
            flagResources.put("BM", R.mipmap.flag_bm);
            flagResources.put("BT", R.mipmap.flag_bt);
            flagResources.put("BO", R.mipmap.flag_bo);
            flagResources.put("BA", R.mipmap.flag_ba);
            flagResources.put("BW", R.mipmap.flag_bw);
            flagResources.put("BR", R.mipmap.flag_br);
            flagResources.put("IO", R.mipmap.flag_io);
            flagResources.put("VG", R.mipmap.flag_vg);
            flagResources.put("BN", R.mipmap.flag_bn);
            flagResources.put("BG", R.mipmap.flag_bg);
            flagResources.put("BF", R.mipmap.flag_bf);
            flagResources.put("BI", R.mipmap.flag_bi);
            flagResources.put("KH", R.mipmap.flag_kh);
            flagResources.put("CM", R.mipmap.flag_cm);
            flagResources.put("CA", R.mipmap.flag_ca);
            flagResources.put("CV", R.mipmap.flag_cv);
            flagResources.put("BQ", R.mipmap.flag_bq);
            flagResources.put("KY", R.mipmap.flag_ky);
            flagResources.put("CF", R.mipmap.flag_cf);
            flagResources.put("TD", R.mipmap.flag_td);
            flagResources.put("CL", R.mipmap.flag_cl);
            flagResources.put("CN", R.mipmap.flag_cn);
            flagResources.put("CO", R.mipmap.flag_co);
            flagResources.put("KM", R.mipmap.flag_km);
            flagResources.put("CD", R.mipmap.flag_cd);
            flagResources.put("CG", R.mipmap.flag_cg);
            flagResources.put("CK", R.mipmap.flag_ck);
            flagResources.put("CR", R.mipmap.flag_cr);
            flagResources.put("HR", R.mipmap.flag_hr);
            flagResources.put("CU", R.mipmap.flag_cu);
            flagResources.put("CW", R.mipmap.flag_cw);
            flagResources.put("CY", R.mipmap.flag_cy);
            flagResources.put("CZ", R.mipmap.flag_cz);
            flagResources.put("CI", R.mipmap.flag_ci);
            flagResources.put("DK", R.mipmap.flag_dk);
            flagResources.put("DJ", R.mipmap.flag_dj);
            flagResources.put("DM", R.mipmap.flag_dm);
            flagResources.put("DO", R.mipmap.flag_do);
            flagResources.put("EC", R.mipmap.flag_ec);
            flagResources.put("EG", R.mipmap.flag_eg);
            flagResources.put("SV", R.mipmap.flag_sv);
            flagResources.put("GQ", R.mipmap.flag_gq);
            flagResources.put("ER", R.mipmap.flag_er);
            flagResources.put("EE", R.mipmap.flag_ee);
            flagResources.put("ET", R.mipmap.flag_et);
            flagResources.put("FK", R.mipmap.flag_fk);
            flagResources.put("FO", R.mipmap.flag_fo);
            flagResources.put("FJ", R.mipmap.flag_fj);
            flagResources.put("FI", R.mipmap.flag_fi);
            flagResources.put("AX", R.mipmap.flag_ax);
            flagResources.put("FR", R.mipmap.flag_fr);
            flagResources.put("GF", R.mipmap.flag_fr);
            flagResources.put("PF", R.mipmap.flag_pf);
            flagResources.put("GA", R.mipmap.flag_ga);
            flagResources.put("GM", R.mipmap.flag_gm);
            flagResources.put("GE", R.mipmap.flag_ge);
            flagResources.put("DE", R.mipmap.flag_de);
            flagResources.put("GH", R.mipmap.flag_gh);
            flagResources.put("GI", R.mipmap.flag_gi);
            flagResources.put("GR", R.mipmap.flag_gr);
            flagResources.put("GL", R.mipmap.flag_gl);
            flagResources.put("GD", R.mipmap.flag_gd);
            flagResources.put("GP", R.mipmap.flag_fr);
            flagResources.put("GU", R.mipmap.flag_gu);
            flagResources.put("GT", R.mipmap.flag_gt);
            flagResources.put("GN", R.mipmap.flag_gn);
            flagResources.put("GW", R.mipmap.flag_gw);
            flagResources.put("GY", R.mipmap.flag_gy);
            flagResources.put("HT", R.mipmap.flag_ht);
            flagResources.put("HN", R.mipmap.flag_hn);
            flagResources.put("HK", R.mipmap.flag_hk);
            flagResources.put("HU", R.mipmap.flag_hu);
            flagResources.put("IS", R.mipmap.flag_is);
            flagResources.put("IN", R.mipmap.flag_in);
            flagResources.put("ID", R.mipmap.flag_id);
            flagResources.put("IR", R.mipmap.flag_ir);
            flagResources.put("IQ", R.mipmap.flag_iq);
            flagResources.put("IE", R.mipmap.flag_ie);
            flagResources.put("IL", R.mipmap.flag_il);
            flagResources.put("IT", R.mipmap.flag_it);
            flagResources.put("JM", R.mipmap.flag_jm);
            flagResources.put("JP", R.mipmap.flag_jp);
            flagResources.put("JO", R.mipmap.flag_jo);
            flagResources.put("KZ", R.mipmap.flag_kz);
            flagResources.put("KE", R.mipmap.flag_ke);
            flagResources.put("KI", R.mipmap.flag_ki);
            flagResources.put("KW", R.mipmap.flag_kw);
            flagResources.put("KG", R.mipmap.flag_kg);
            flagResources.put("LA", R.mipmap.flag_la);
            flagResources.put("LV", R.mipmap.flag_lv);
            flagResources.put("LB", R.mipmap.flag_lb);
            flagResources.put("LS", R.mipmap.flag_ls);
            flagResources.put("LR", R.mipmap.flag_lr);
            flagResources.put("LY", R.mipmap.flag_ly);
            flagResources.put("LI", R.mipmap.flag_li);
            flagResources.put("LT", R.mipmap.flag_lt);
            flagResources.put("LU", R.mipmap.flag_lu);
            flagResources.put("MO", R.mipmap.flag_mo);
            flagResources.put("MK", R.mipmap.flag_mk);
            flagResources.put("MG", R.mipmap.flag_mg);
            flagResources.put("MW", R.mipmap.flag_mw);
            flagResources.put("MY", R.mipmap.flag_my);
            flagResources.put("MV", R.mipmap.flag_mv);
            flagResources.put("ML", R.mipmap.flag_ml);
            flagResources.put("MT", R.mipmap.flag_mt);
            flagResources.put("MH", R.mipmap.flag_mh);
            flagResources.put("MQ", R.mipmap.flag_fr);
            flagResources.put("MR", R.mipmap.flag_mr);
            flagResources.put("MU", R.mipmap.flag_mu);
            flagResources.put("MX", R.mipmap.flag_mx);
            flagResources.put("FM", R.mipmap.flag_fm);
            flagResources.put("MD", R.mipmap.flag_md);
            flagResources.put("MC", R.mipmap.flag_mc);
            flagResources.put("MN", R.mipmap.flag_mn);
            flagResources.put("ME", R.mipmap.flag_me);
            flagResources.put("MS", R.mipmap.flag_ms);
            flagResources.put("MA", R.mipmap.flag_ma);
            flagResources.put("MZ", R.mipmap.flag_mz);
            flagResources.put("MM", R.mipmap.flag_mm);
            flagResources.put("NA", R.mipmap.flag_na);
            flagResources.put("NR", R.mipmap.flag_nr);
            flagResources.put("NP", R.mipmap.flag_np);
            flagResources.put("NL", R.mipmap.flag_nl);
            flagResources.put("NC", R.mipmap.flag_fr);
            flagResources.put("NZ", R.mipmap.flag_nz);
            flagResources.put("NI", R.mipmap.flag_ni);
            flagResources.put("NE", R.mipmap.flag_ne);
            flagResources.put("NG", R.mipmap.flag_ng);
            flagResources.put("NU", R.mipmap.flag_nu);
            flagResources.put("NF", R.mipmap.flag_nf);
            flagResources.put("KP", R.mipmap.flag_kp);
            flagResources.put("MP", R.mipmap.flag_mp);
            flagResources.put("NO", R.mipmap.flag_no);
            flagResources.put("OM", R.mipmap.flag_om);
            flagResources.put("PK", R.mipmap.flag_pk);
            flagResources.put("PW", R.mipmap.flag_pw);
            flagResources.put("PS", R.mipmap.flag_ps);
            flagResources.put("PA", R.mipmap.flag_pa);
            flagResources.put("PG", R.mipmap.flag_pg);
            flagResources.put("PY", R.mipmap.flag_py);
            flagResources.put("PE", R.mipmap.flag_pe);
            flagResources.put("PH", R.mipmap.flag_ph);
            flagResources.put("PL", R.mipmap.flag_pl);
            flagResources.put("PT", R.mipmap.flag_pt);
            flagResources.put("PR", R.mipmap.flag_pr);
            flagResources.put("QA", R.mipmap.flag_qa);
            flagResources.put("RO", R.mipmap.flag_ro);
            flagResources.put("RU", R.mipmap.flag_ru);
            flagResources.put("RW", R.mipmap.flag_rw);
            flagResources.put("RE", R.mipmap.flag_fr);
            flagResources.put("BL", R.mipmap.flag_fr);
            flagResources.put("SH", R.mipmap.flag_sh);
            flagResources.put("KN", R.mipmap.flag_kn);
            flagResources.put("LC", R.mipmap.flag_lc);
            flagResources.put("MF", R.mipmap.flag_mf);
            flagResources.put("PM", R.mipmap.flag_fr);
            flagResources.put("VC", R.mipmap.flag_vc);
            flagResources.put("WS", R.mipmap.flag_ws);
            flagResources.put("SM", R.mipmap.flag_sm);
            flagResources.put("SA", R.mipmap.flag_sa);
            flagResources.put("SN", R.mipmap.flag_sn);
            flagResources.put("RS", R.mipmap.flag_rs);
            flagResources.put("SC", R.mipmap.flag_sc);
            flagResources.put("SL", R.mipmap.flag_sl);
            flagResources.put("SG", R.mipmap.flag_sg);
            flagResources.put("SX", R.mipmap.flag_sx);
            flagResources.put("SK", R.mipmap.flag_sk);
            flagResources.put("SI", R.mipmap.flag_si);
            flagResources.put("SB", R.mipmap.flag_sb);
            flagResources.put("SO", R.mipmap.flag_so);
            flagResources.put("ZA", R.mipmap.flag_za);
            flagResources.put("KR", R.mipmap.flag_kr);
            flagResources.put("SS", R.mipmap.flag_ss);
            flagResources.put("ES", R.mipmap.flag_es);
            flagResources.put("LK", R.mipmap.flag_lk);
            flagResources.put("SD", R.mipmap.flag_sd);
            flagResources.put("SR", R.mipmap.flag_sr);
            flagResources.put("SZ", R.mipmap.flag_sz);
            flagResources.put("SE", R.mipmap.flag_se);
            flagResources.put("CH", R.mipmap.flag_ch);
            flagResources.put("SY", R.mipmap.flag_sy);
            flagResources.put("ST", R.mipmap.flag_st);
            flagResources.put("TW", R.mipmap.flag_tw);
            flagResources.put("TJ", R.mipmap.flag_tj);
            flagResources.put("TZ", R.mipmap.flag_tz);
            flagResources.put("TH", R.mipmap.flag_th);
            flagResources.put("TL", R.mipmap.flag_tl);
            flagResources.put("TG", R.mipmap.flag_tg);
            flagResources.put("TK", R.mipmap.flag_tk);
            flagResources.put("TO", R.mipmap.flag_to);
            flagResources.put("TT", R.mipmap.flag_tt);
            flagResources.put("TN", R.mipmap.flag_tn);
            flagResources.put("TR", R.mipmap.flag_tr);
            flagResources.put("TM", R.mipmap.flag_tm);
            flagResources.put("TC", R.mipmap.flag_tc);
            flagResources.put("TV", R.mipmap.flag_tv);
            flagResources.put("VI", R.mipmap.flag_vg);
            flagResources.put("UG", R.mipmap.flag_ug);
            flagResources.put("UA", R.mipmap.flag_ua);
            flagResources.put("AE", R.mipmap.flag_ae);
            flagResources.put("GB", R.mipmap.flag_gb);
            flagResources.put("US", R.mipmap.flag_us);
            flagResources.put("UY", R.mipmap.flag_uy);
            flagResources.put("UZ", R.mipmap.flag_uz);
            flagResources.put("VU", R.mipmap.flag_vu);
            flagResources.put("VA", R.mipmap.flag_va);
            flagResources.put("VE", R.mipmap.flag_ve);
            flagResources.put("VN", R.mipmap.flag_vn);
            flagResources.put("WF", R.mipmap.flag_fr);
            flagResources.put("YE", R.mipmap.flag_ye);
            flagResources.put("ZM", R.mipmap.flag_zm);
            flagResources.put("ZW", R.mipmap.flag_zw);

            // Wrapped once filling is done, so any later put through this reference throws instead
            // of changing the lookup table.
            flagResources = Collections.unmodifiableMap(flagResources);
        }

        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Reuses recycled rows: a new row gets a CountryViewHolder stored as its tag, and a
            // recycled row gets its holder back from the tag, so the three findViewById lookups
            // run once per row view.
            CountryViewHolder holder;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_country_drop, parent, false);
                holder = new CountryViewHolder();
                holder.flagImage = convertView.findViewById(R.id.country_flag);
                holder.nameText = convertView.findViewById(R.id.country_name);
                holder.codeText = convertView.findViewById(R.id.country_code);
                convertView.setTag(holder);
            } else {
                holder = (CountryViewHolder) convertView.getTag();
            }
            CountryInfo c = getItem(position);
            if (null != c) {
                // For dial code 44 the code label reads "+44".
                String s = "+" + c.dialCode;
                holder.nameText.setText(c.name);
                holder.codeText.setText(s);
                String isoCode = c.getIsoCode();
                // The flag is set only when the item has an ISO code; otherwise a recycled row
                // keeps whatever flag it showed before.
                if (!StringUtils.isEmpty(isoCode)) {
                    int ressouceId = flagResources.get(isoCode);
                    holder.flagImage.setImageResource(ressouceId);

                }
            }
            return convertView;
        }

        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Without a holder, the child views are looked up on every call; only the inflation is
            // skipped for a recycled view.
            CountryInfo c = getItem(position);
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_country, parent, false);
            }
            if (null != c) {
                TextView textView = convertView.findViewById(R.id.spinner_country_code);
                textView.setText("+" + c.dialCode);
                // The closed spinner always draws its dial code in white, unlike the drop-down
                // rows, which keep their layout's colour.
                textView.setTextColor(Color.WHITE);
                ImageView flagSpinner = convertView.findViewById(R.id.spinner_country_flag);
                String isoCode = c.getIsoCode();
                if (!StringUtils.isEmpty(isoCode)) {
                    flagSpinner.setImageResource(flagResources.get(isoCode));
                }
                AppCompatImageView expandIcon = convertView.findViewById(R.id.spinner_country_expand);
                // The expand arrow is set from code each time an item is bound, so it appears only
                // when the item is non-null.
                expandIcon.setImageResource(R.drawable.ic_guest_country_code_spinner_expand);
            }
            return convertView;
        }
    }

    /**
     * Holds the three child views of a drop-down row so getDropDownView can reuse them through the
     * row's tag.
     */
    public static class CountryViewHolder {

        public ImageView flagImage;
        public TextView nameText;
        public TextView codeText;
    }


}
