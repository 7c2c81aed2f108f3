/*
 * Shows a dialog with a spinner-mode TimePicker, a time label, an AM/PM label and a caption naming
 * the clock mode, and reports the chosen time to a listener. newInstance stores the listener, the
 * 24-hour flag and an optional default time text. onCreate restores the flag and default from
 * saved state. onCreateView inflates the layout, sets the picker mode, fills the labels once and
 * then mirrors every spinner change into them. OK sends hour, minute and mode to the listener and
 * dismisses, while Cancel only cancels the dialog.
 */
package com.wdullaer.materialdatetimepicker.time;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.wdullaer.materialdatetimepicker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SpinnerTimePicker extends DialogFragment implements View.OnKeyListener {

    private static final String TAG = "SpinnerTimePicker";


    private TimePicker mTimePickerSpinner;
    private TextView mTextViewTime;
    private TextView mFomatTime;
    private TextView APMP ;
    private boolean m24Formats;
    private String  mdefaultTime;

    // callback to the launching activity
    private TimePickerDialog.OnTimeSetListener mCallback;


    @NonNull
    public static SpinnerTimePicker newInstance(@Nullable final TimePickerDialog.OnTimeSetListener callBack
            , final boolean format24 , @Nullable final String defaultTime){
        // Uses the no-argument constructor that the fragment framework needs for recreation, and
        // passes settings through initialize.
        final SpinnerTimePicker ret = new SpinnerTimePicker();
        ret.initialize(callBack, format24 ,defaultTime);
        return ret;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void notifyOnDateListener() {
        if (mCallback != null) {

            mCallback.onTimeSets(
                    mTimePickerSpinner,
                    mTimePickerSpinner.getHour(),
                    mTimePickerSpinner.getMinute(),
                    mTimePickerSpinner.getMinute()/60,
                    m24Formats
                    );

        }

    }

    /**
     * The 24-hour flag and default time are kept in the saved instance state; the callback is a
     * plain field and is lost if the system recreates the fragment.
     */
    public void initialize(@Nullable final TimePickerDialog.OnTimeSetListener callBack,
                           final boolean format, @Nullable final String defaultTime) {
        mCallback = callBack;
        m24Formats = format;
        mdefaultTime = defaultTime ;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values override those set by initialize; the fallbacks passed to getBoolean and
        // getString apply only when a key is missing.
        if (savedInstanceState != null) {
            m24Formats = savedInstanceState.getBoolean("format24", m24Formats);
            mdefaultTime = savedInstanceState.getString("default_time", mdefaultTime);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("format24", m24Formats);
        outState.putString("default_time", mdefaultTime);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mdtp_time_picker_dialog_spinner_mode, container, false);

        ((View) view.findViewById(R.id.time_picker_dialog_spinner)).setOnKeyListener(this);

        mTextViewTime = view.findViewById(R.id.textView_time);
        mFomatTime = view.findViewById(R.id.fomat_time_txt);
        APMP = view.findViewById(R.id.PMAM_txt);

        mTimePickerSpinner = view.findViewById(R.id.time_picker_spinner);

        // Starts in 12-hour mode; the branch further down sets the final mode from m24Formats.
        mTimePickerSpinner.setIs24HourView(Boolean.FALSE);


        // Each spinner change rewrites the time and AM/PM labels. Until the user scrolls, the
        // labels keep the text set further down.
        mTimePickerSpinner.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                final Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Pattern "hh:mm a" yields "hour:minute marker", for example 14:05 becomes "02:05
                // PM" ("HH:mm a" in 24-hour mode); the split below relies on exactly one space,
                // so parts[1] is the AM/PM marker.
                final SimpleDateFormat format = new SimpleDateFormat(m24Formats ? "HH:mm a" : "hh:mm a");
                final String time = format.format(calendar.getTime());

                // For 09:30 in 24-hour mode the text is "09:30 AM", so parts[1] still fills APMP,
                // although that label is hidden in that mode.
                final String[] parts = time.split(" ");
                final String hourAlone = parts[0];
                final String format_time = parts[1];
                mTextViewTime.setText(hourAlone);
                APMP.setText(format_time);

            }
        });


        ((Button) view.findViewById(R.id.cancel))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // getDialog can be null when the fragment is not shown as a dialog, so
                        // cancel is guarded.
                        if (getDialog() != null)
                            getDialog().cancel();
                    }
                });
        ((Button) view.findViewById(R.id.ok))
                .setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(final View v) {
                        notifyOnDateListener();
                        dismiss();
                    }
                });


        // This one flag sets three things together: the spinner's 24-hour view, whether the AM/PM
        // label is visible, and the caption text.
        if (m24Formats) {
            mTimePickerSpinner.setIs24HourView(Boolean.TRUE);
            APMP.setVisibility(View.GONE);
            mFomatTime.setText(R.string.hours24);



        } else {
            mTimePickerSpinner.setIs24HourView(Boolean.FALSE);
            APMP.setVisibility(View.VISIBLE);
            mFomatTime.setText(R.string.AMPM);
        }

        final Date currentTime = Calendar.getInstance().getTime();
        // "hh" is a 12-hour clock used with the AM/PM label; "HH" is used when the 24-hour flag
        // is set.
        final SimpleDateFormat format = new SimpleDateFormat(m24Formats ? "HH:mm" : "hh:mm");
        final String currentTimeString = format.format(currentTime);
        // A null or empty default shows the current time and its marker from pattern "a".
        // Otherwise the default string is shown as it is, and APMP keeps the text from the layout.
        // The spinner is never moved to the default, so it starts at the widget's own initial
        // time.
        if (mdefaultTime == null || mdefaultTime.isEmpty()) {
            mTextViewTime.setText(currentTimeString.toString());
            APMP.setText(new SimpleDateFormat("a").format(currentTime));

        }else {
            mTextViewTime.setText(mdefaultTime.toString());
        }

        return view;
    }


    /**
     * Returning false leaves the event unconsumed, so default key handling still runs.
     */
    @Override
    public boolean onKey(@Nullable final View v, final int keyCode, @NonNull KeyEvent event) {

        return false;
    }


}
