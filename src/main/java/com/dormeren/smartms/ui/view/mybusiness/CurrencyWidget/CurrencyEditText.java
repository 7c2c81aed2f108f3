/*
 * Text input for currency amounts. A CurrencyTextWatcher is attached at construction to react to
 * edits. The fraction digit count and both separators are plain fields, set through setters, and
 * formatAmount hands them to CurrencyFormatter. The watcher field is public, and its after-change
 * listener is swapped in through this view.
 */
package com.dormeren.smartms.ui.view.mybusiness.CurrencyWidget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView;

import app.base.common.ui.view.mybusiness.currency.CurrencyFormatter;
import app.base.common.ui.view.mybusiness.currency.CurrencyTextWatcher;
import app.base.common.ui.view.mybusiness.widget.OnCurrencyChangedListener;

public class CurrencyEditText extends MyBusinessAutoCompleteTextView {

    public CurrencyTextWatcher currencyWatcher;
    public int fractionDigits;
    public String thousandsSeparator;
    public String fractionDigitsSeparator;

    public CurrencyEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (currencyWatcher != null) {
            removeTextChangedListener(currencyWatcher);
        }

        // The watcher gets a reference to this view. At this point the digit count and separators
        // are still 0 and null, because no setter has run yet.
        currencyWatcher = new CurrencyTextWatcher(CurrencyEditText.this);
        addTextChangedListener(currencyWatcher);
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    @Nullable
    public String getFractionDigitsSeparator() {
        return fractionDigitsSeparator;
    }

    @Nullable
    public String getThousandsSeparator() {
        return thousandsSeparator;
    }

    @NonNull
    public String formatAmount(final long amount) {
        // The long is first turned into its decimal string, so 12345 becomes "12345". It is then
        // formatted with the current field values, so setting fractionDigits or a separator later
        // changes what the next call returns.
        return CurrencyFormatter.format(String.valueOf(amount), fractionDigits, fractionDigitsSeparator, thousandsSeparator, true);
    }

    public void setAfterTextChangedCurrencyListener(@NonNull OnCurrencyChangedListener afterTextChangedCurrencyListener) {
        if (currencyWatcher != null) {
            // Does nothing when no watcher exists; otherwise it replaces any listener set before.
            currencyWatcher.afterTextChangedListener = afterTextChangedCurrencyListener;
        }
    }

    public void setFractionDigits(int fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    public void setFractionDigitsSeparator(@NonNull String fractionDigitsSeparator) {
        this.fractionDigitsSeparator = fractionDigitsSeparator;
    }

    public void setThousandsSeparator(@NonNull String thousandsSeparator) {
        this.thousandsSeparator = thousandsSeparator;
    }
}
