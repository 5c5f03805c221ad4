// Stand-in for singledateandtimepicker (com.github.florent37), written for this project: the
// library is served only from JitPack. A tap opens the platform's date then time dialogs.
package com.github.florent37.singledateandtimepicker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows the selected date and time; a tap picks a new one and tells the listeners.
 */
public class SingleDateAndTimePicker extends AppCompatTextView {

    /** Told of each date the user picks, with the text shown for it. */
    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final Calendar selected = Calendar.getInstance();

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        setOnClickListener(v -> pickDate());
        show();
    }

    public Date getDate() {
        return selected.getTime();
    }

    public void setDefaultDate(Date date) {
        selected.setTime(date);
        show();
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    private void pickDate() {
        new DatePickerDialog(getContext(), (view, year, month, day) -> {
            selected.set(year, month, day);
            new TimePickerDialog(getContext(), (timeView, hour, minute) -> {
                selected.set(Calendar.HOUR_OF_DAY, hour);
                selected.set(Calendar.MINUTE, minute);
                show();
                for (OnDateChangedListener listener : new ArrayList<>(listeners)) {
                    listener.onDateChanged(getText().toString(), getDate());
                }
            }, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE), false).show();
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void show() {
        setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(getDate()));
    }
}
