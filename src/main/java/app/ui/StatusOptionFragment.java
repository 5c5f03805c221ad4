/*
 * Bottom sheet for setting a status with an expiry time. The user picks 30, 45 or 60 minutes from
 * now, or a custom clock time. Each choice rebuilds the shared calendar from TimeHelper's server
 * time and marks only that choice as selected. The title field is editable only when the status
 * title is the default string, and in that case the keyboard is forced open when the sheet shows.
 * onDestroyView clears the selections and shows the quick options again in place of the picker.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.helpers.CommonHelper;
import app.helpers.DialogHelper;
import app.helpers.TimeHelper;
import app.reminder.sheet.BackButtonListener;
import app.ui.listeners.ActivityClickListener;
import app.ui.listeners.MiscClickListener;
import app.ui.listeners.NavigationClickDispatcher;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Calendar;

public class StatusOptionFragment extends BottomSheetDialogFragment {
    private BottomSheetDialog dialog;
    private LinearLayout quickOptions;
    private LatoTextView thirtyMinButton, fortyFiveMinButton, oneHourButton, customTimeButton, saveButton;
    private TimePicker timePicker;
    private LatoEditText titleField;
    private Context context;
    /**
     * calendar holds the chosen expiry time, and every selection rebuilds it from clock's server
     * time.
     */
    private TimeHelper clock;
    private Calendar calendar;
    /**
     * Read from the arguments and compared with the default status string to decide whether the
     * title can be edited.
     */
    private String statusTitle;

    public StatusOptionFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("StatusOptionFragment", "onCreateDialog: ");
        dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = getActivity().getLayoutInflater().inflate(R.layout.status_options, null);
        thirtyMinButton = view.findViewById(R.id.thirty_min);
        fortyFiveMinButton = view.findViewById(R.id.forty_five_min);
        oneHourButton = view.findViewById(R.id.one_hour);
        customTimeButton = view.findViewById(R.id.custom_time);
        LatoTextView optionsTitle = view.findViewById(R.id.options_title);
        saveButton = view.findViewById(R.id.done);
        timePicker = view.findViewById(R.id.custom_picker);
        titleField = view.findViewById(R.id.title);
        // Caps the title at 30 characters; the watcher below shows a toast once that cap is
        // reached.
        titleField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        quickOptions = view.findViewById(R.id.quick_options);
        saveButton = view.findViewById(R.id.done);
        context = getContext();
        clock = new TimeHelper(context);
        calendar = Calendar.getInstance();
        // The default expiry is server time plus 30 minutes, matching the 30-minute button
        // selected next. For example, a server time of 14:10 gives 14:40.
        calendar.setTimeInMillis(clock.getServerTime());
        calendar.add(Calendar.MINUTE, 30);
        thirtyMinButton.setSelected(true);
        Bundle arguments = getArguments();
        // The caller must supply arguments containing status_title and status_indicator; the title
        // is used in equals checks below and in the show listener.
        statusTitle = arguments.getString("status_title");
        arguments.getString("user_status");
        // Drawable resource id for the status icon drawn at the start of the title field.
        int drawableRes = arguments.getInt("status_indicator");
        Drawable statusDrawable = context.getResources().getDrawable(drawableRes, null);
        titleField.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);
        titleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.toString().length();

                // The filter stops input at 30, so each edit while the field is full shows the
                // toast again.
                if (length >= 30) {
                    DialogHelper.showToast(context, "Max lenght is 30");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // For the default status the user types a new title; for any other status its title is
        // shown read-only.
        if (statusTitle.equals(getString(R.string.default_user_status_string))) {
            titleField.setEnabled(true);
            titleField.requestFocus();
            titleField.setText("");
        } else {
            titleField.setText(statusTitle);
            titleField.setEnabled(false);

        }
        Log.d("StatusOptionFragment", "onCreateView: " + statusTitle);

        thirtyMinButton.setOnClickListener(new ActivityClickListener(this, 18));
        fortyFiveMinButton.setOnClickListener(new ClickDispatcher(this, 7));
        oneHourButton.setOnClickListener(new BackButtonListener(this, 5));
        customTimeButton.setOnClickListener(new MiscClickListener(this, 22));
        timePicker.setOnTimeChangedListener(new TimeChangeListener2(this));
        saveButton.setOnClickListener(new NavigationClickDispatcher(this, 26));

        final StatusOptionFragment fragment = this;
        dialog.setOnShowListener(dialogInterface -> {
                    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
                    CoordinatorLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    // 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens fully instead of
                    // at its peek height.
                    behavior.setState(3);
                    // Only the editable default-status title gets the forced keyboard.
                    if (fragment.statusTitle.equals(fragment.getString(R.string.default_user_status_string))) {
                        InputMethodManager manager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }

        );
        dialog.setContentView(view);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window starts with the keyboard hidden and resizes when the keyboard appears; the
        // show listener may then force it open.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("StatusOptionFragment", "onDestroyView: ");
        // Resets the view to the quick options with nothing selected; onCreateDialog selects 30
        // minutes again.
        clearSelections();
        quickOptions.setVisibility(View.VISIBLE);
        timePicker.setVisibility(View.GONE);
        CommonHelper.hideKeyboard(getActivity());
    }

    /**
     * Each select method does nothing if its button is already selected. Otherwise it clears all
     * four marks, marks its own button and sets the expiry to server time plus its minutes.
     */
    public static void selectThirtyMin(StatusOptionFragment fragment) {
        if (!fragment.thirtyMinButton.isSelected()) {
            fragment.clearSelections();
            fragment.thirtyMinButton.setSelected(true);
            fragment.calendar.setTimeInMillis(fragment.clock.getServerTime());
            fragment.calendar.add(Calendar.MINUTE, 30);
        }
    }

    public static void selectFortyFiveMin(StatusOptionFragment fragment) {
        if (!fragment.fortyFiveMinButton.isSelected()) {
            fragment.clearSelections();
            fragment.fortyFiveMinButton.setSelected(true);
            fragment.calendar.setTimeInMillis(fragment.clock.getServerTime());
            fragment.calendar.add(Calendar.MINUTE, 45);
        }
    }

    public static void selectOneHour(StatusOptionFragment fragment) {
        if (!fragment.oneHourButton.isSelected()) {
            fragment.clearSelections();
            fragment.oneHourButton.setSelected(true);
            fragment.calendar.setTimeInMillis(fragment.clock.getServerTime());
            fragment.calendar.add(Calendar.MINUTE, 60);
        }
    }

    /**
     * Seeds the picker and the calendar with the current server hour and minute, then swaps the
     * quick options for the picker.
     */
    public static void selectCustomTime(StatusOptionFragment fragment) {
        if (!fragment.customTimeButton.isSelected()) {
            fragment.clearSelections();
            fragment.customTimeButton.setSelected(true);
            Calendar serverCal = Calendar.getInstance();
            serverCal.setTimeInMillis(fragment.clock.getServerTime());
            fragment.timePicker.setCurrentHour(serverCal.get(Calendar.HOUR_OF_DAY));
            fragment.timePicker.setCurrentMinute(serverCal.get(Calendar.MINUTE));
            // Sets the calendar directly, so the expiry matches the picker even before the user
            // moves it.
            setCustomTime(fragment, serverCal.get(Calendar.HOUR_OF_DAY), serverCal.get(Calendar.MINUTE));
            fragment.quickOptions.setVisibility(View.GONE);
            fragment.timePicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the server date, seconds and milliseconds and replaces only the hour and minute, so a
     * time earlier than now stays on the same day. For example, server 14:10 with 09:00 picked
     * gives 09:00 that day.
     */
    public static void setCustomTime(StatusOptionFragment fragment, int hour, int minute) {
        fragment.calendar.setTimeInMillis(fragment.clock.getServerTime());
        fragment.calendar.set(Calendar.HOUR_OF_DAY, hour);
        fragment.calendar.set(Calendar.MINUTE, minute);
    }

    /**
     * Clears the selected mark on all four time options; callers then mark one.
     */
    private void clearSelections() {
        thirtyMinButton.setSelected(false);
        fortyFiveMinButton.setSelected(false);
        oneHourButton.setSelected(false);
        customTimeButton.setSelected(false);
    }

    /**
     * Only warns: for the default status with a blank or whitespace-only title it shows a toast,
     * and it returns nothing that could stop a save.
     */
    public static void validateTitle(StatusOptionFragment fragment) {
        if (fragment.statusTitle.equals(fragment.getString(R.string.default_user_status_string)) && fragment.titleField.getText().toString().trim().equals("")) {
            DialogHelper.showToast(fragment.context, "Status Title Can't be empty ");
        }
    }
}
