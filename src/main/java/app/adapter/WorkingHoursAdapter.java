/*
 * Backs a list of working-hour rows in one of two fixed modes. In the editable mode a row has
 * seven day toggles plus start and end time fields. In the other mode a row is one line: day
 * label, start time, " to ", end time. Each bind stores the row index on the row's container view;
 * the static click handlers read it back to find the WorkingHourJDO they change. The host-supplied
 * TimePickerCallback shows the time dialog and is told through onTimesChanged after every accepted
 * edit. Times are minutes after midnight, so 9:30 is 570.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.helpers.CommonHelper;
import app.helpers.SentryLogger;
import app.helpers.TimeHelper;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;

import java.util.ArrayList;
import java.util.List;

public final class WorkingHoursAdapter extends ArrayAdapter {

    private Context context;
    private int layoutRes;

    /**
     * Held by reference, so changes to days and times here change the caller's objects directly.
     */
    private List<WorkingHourJDO> hours;
    private boolean showWeekdays;

    private TimeHelper timeFormatter;
    private CommonHelper dayFormatter;

    /**
     * Must be set before any day toggle: updateDay calls onTimesChanged without a null check. The
     * time pickers do nothing while it is null.
     */
    private TimePickerCallback timePickerListener;

    public WorkingHoursAdapter(@NonNull Context context,
                               int textViewResourceId,
                               ArrayList hours,
                               boolean showWeekdays) {
        // The base ArrayAdapter is given no items; getCount and getView read hours instead.
        super(context, textViewResourceId);
        this.context = context;
        this.layoutRes = textViewResourceId;
        this.hours = hours;
        this.showWeekdays = showWeekdays;
        this.timeFormatter = new TimeHelper(this.context);
        this.dayFormatter = new CommonHelper(this.context);
    }

    /**
     * The new selected state decides the change: turning the day on moves it to this row, and
     * turning it off removes it from this row.
     */
    public static void toggleWednesday(WorkingHoursAdapter adapter, DayRowViewHolder holder) {
        AppCompatImageView dayView = holder.wedView;

        boolean isCurrentlySelected = dayView.isSelected();
        dayView.setSelected(!isCurrentlySelected);

        adapter.updateDay(holder, holder.wedView.isSelected(), "WE");
    }

    /**
     * The row is found through the index stored on the container tag. The picker opens at the
     * stored start, e.g. 570 gives hour 9 and minute 30.
     */
    public static void pickStartTime(WorkingHoursAdapter holder, DayRowViewHolder dayRowViewHolder) {
        if (holder.timePickerListener != null) {
            LinearLayout linearLayout = dayRowViewHolder.container;
            Object tag = linearLayout.getTag();
            final WorkingHourJDO jdo = holder.hours.get((Integer) tag);
            final TimeSetListener timeSetListener = (hourOfDay, minute) -> {
                WorkingHoursAdapter adapter = holder;
                WorkingHourJDO jdo2 = jdo;

                int minutes = hourOfDay * 60 + minute;

                // The start must be strictly before the end. With an end of 1020, choosing 17:00
                // gives 1020 >= 1020, so a toast is shown and nothing is stored.
                if (minutes >= jdo2.getEndTime()) {
                    Toast.makeText(adapter.context, "From time cannot be greater than To time", Toast.LENGTH_SHORT).show();
                } else {
                    jdo2.setStartTime(minutes);
                    TextView textView = dayRowViewHolder.startTimeView;
                    textView.setText(TimeHelper.formatMinutes(jdo2.getStartTime()));
                    // Redraws all rows, then tells the host that a time changed.
                    adapter.notifyDataSetChanged();
                    adapter.timePickerListener.onTimesChanged();
                }
            };

            holder.timePickerListener.showTimePicker(timeSetListener,
                    jdo.getStartTime() / 60, jdo.getStartTime() % 60);

        }
    }

    /**
     * Same flip-then-update pattern as the other day toggles, here with code "MO".
     */
    public static void toggleMonday(WorkingHoursAdapter adapter, DayRowViewHolder dayRowViewHolder) {
        AppCompatImageView monView = dayRowViewHolder.monView;
        boolean promptRemoval = monView.isSelected();
        monView.setSelected(!promptRemoval);

        adapter.updateDay(dayRowViewHolder, dayRowViewHolder.monView.isSelected(), "MO");
    }

    public static void toggleSaturday(WorkingHoursAdapter adapter, DayRowViewHolder dayRowViewHolder) {
        AppCompatImageView satView = dayRowViewHolder.satView;
        boolean promptRemoval = satView.isSelected();
        satView.setSelected(!promptRemoval);

        adapter.updateDay(dayRowViewHolder, dayRowViewHolder.satView.isSelected(), "SA");
    }

    public static void toggleTuesday(WorkingHoursAdapter adapter, DayRowViewHolder dayRowViewHolder) {
        AppCompatImageView tueView = dayRowViewHolder.tueView;
        boolean promptRemoval = tueView.isSelected();
        tueView.setSelected(!promptRemoval);

        adapter.updateDay(dayRowViewHolder, dayRowViewHolder.tueView.isSelected(), "TU");
    }

    public static void toggleSunday(WorkingHoursAdapter adapter, DayRowViewHolder dayRowViewHolder) {
        AppCompatImageView sunView = dayRowViewHolder.sunView;
        boolean promptRemoval = sunView.isSelected();
        sunView.setSelected(!promptRemoval);

        adapter.updateDay(dayRowViewHolder, dayRowViewHolder.sunView.isSelected(), "SU");
    }

    public static void toggleFriday(WorkingHoursAdapter adapter, DayRowViewHolder dayRowViewHolder) {
        AppCompatImageView friView = dayRowViewHolder.friView;
        boolean promptRemoval = friView.isSelected();
        friView.setSelected(!promptRemoval);

        adapter.updateDay(dayRowViewHolder, dayRowViewHolder.friView.isSelected(), "FR");
    }

    public static void toggleThursday(WorkingHoursAdapter adapter, DayRowViewHolder dayRowViewHolder) {
        AppCompatImageView thuView = dayRowViewHolder.thuView;
        boolean promptRemoval = thuView.isSelected();
        thuView.setSelected(!promptRemoval);

        adapter.updateDay(dayRowViewHolder, dayRowViewHolder.thuView.isSelected(), "TH");
    }

    /**
     * Mirrors pickStartTime, but the new value must be strictly after the start. With a start of
     * 540, choosing 9:00 gives 540 <= 540 and is rejected with a toast.
     */
    public static void pickEndTime(WorkingHoursAdapter holder, DayRowViewHolder dayRowViewHolder) {
        if (holder.timePickerListener != null) {
            LinearLayout linearLayout = dayRowViewHolder.container;
            Object tag = linearLayout.getTag();
            WorkingHourJDO jdo = holder.hours.get((Integer) tag);
            TimeSetListener rb = (hourOfDay, minute) -> {

                WorkingHoursAdapter adapter = holder;
                WorkingHourJDO jdo2 = jdo;

                int minutes = hourOfDay * 60 + minute;

                if (minutes <= jdo2.getStartTime()) {
                    Toast.makeText(adapter.context, "To time cannot be lesser than From time", Toast.LENGTH_SHORT).show();
                } else {

                    jdo2.setEndTime(minutes);
                    TextView textView = dayRowViewHolder.endTimeView;
                    textView.setText(TimeHelper.formatMinutes(jdo2.getEndTime()));
                    adapter.notifyDataSetChanged();
                    adapter.timePickerListener.onTimesChanged();
                }
            };

            // The picker opens at the stored end, e.g. 1050 gives hour 17 and minute 30.
            holder.timePickerListener.showTimePicker(rb, jdo.getEndTime() / 60, jdo.getEndTime() % 60);

        }
    }

    /**
     * The flag z is the toggle's new selected state. When turning a day on, the loop clears it
     * only from the first row in list order that holds that exact code, which may be this same
     * row, and then adds it here. When turning it off, the code is removed from this row only.
     */
    private void updateDay(DayRowViewHolder holder, boolean z, String dayCode) {
        LinearLayout linearLayout = holder.container;

        Object tag = linearLayout.getTag();
        WorkingHourJDO jdo = hours.get((Integer) tag);

        if (z) {
            // a day belongs to one row only, so take it away from the row that had it
            for (WorkingHourJDO jdo2 : hours) {
                if (jdo2.getDays().contains(dayCode)) {
                    jdo2.getDays().remove(dayCode);
                    break;
                }
            }
            jdo.addDays(dayCode);
        } else {
            jdo.removeDays(dayCode);
        }

        notifyDataSetChanged();
        // Every toggle notifies the host, so timePickerListener must already be set.
        timePickerListener.onTimesChanged();
    }

    @Override
    public final int getCount() {
        // The count comes from hours, not from the base adapter's own empty item list.
        return hours.size();
    }

    @Override
    @NonNull
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final DayRowViewHolder holder;
        View view;

        // A new view is inflated only when there is none to reuse. Because showWeekdays never
        // changes, a reused view's holder always has the fields its mode needs.
        if (convertView == null) {

            holder = new DayRowViewHolder();

            if (showWeekdays) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(layoutRes, parent, false);

                holder.monView = view.findViewById(2131362946);
                holder.tueView = view.findViewById(2131363662);
                holder.wedView = view.findViewById(2131363810);
                holder.thuView = view.findViewById(2131363601);
                holder.friView = view.findViewById(2131362700);
                holder.satView = view.findViewById(2131363315);
                holder.sunView = view.findViewById(2131363530);

                holder.startTimeView = view.findViewById(2131362706);
                holder.endTimeView = view.findViewById(2131363625);
                holder.container = view.findViewById(2131362460);

                // Each day's tap area gets a listener carrying this adapter and the holder. For
                // Monday, WeekdayClickListener with id 1 reaches toggleMonday.
                view.findViewById(2131362947).setOnClickListener(new WeekdayClickListener(1, this, holder));
                view.findViewById(2131363663).setOnClickListener(new TuesdayClickListener(1, this, holder));
                view.findViewById(2131363811).setOnClickListener(new WednesdayClickListener(1, this, holder));
                view.findViewById(2131363602).setOnClickListener(new ThursdayClickListener(1, this, holder));
                view.findViewById(2131362701).setOnClickListener(new FridayClickListener(0, this, holder));
                view.findViewById(2131363316).setOnClickListener(new SaturdayClickListener(1, this, holder));
                view.findViewById(2131363531).setOnClickListener(new SundayClickListener(this, holder));

                holder.startTimeView.setOnClickListener(new StartTimeClickListener(0, this, holder));
                // ActionClickListener with id 1 routes the end-time tap to pickEndTime.
                holder.endTimeView.setOnClickListener(new ActionClickListener(1, this, holder));
                // The holder is stored on the view so a later getView with this convertView can
                // reuse it.
                view.setTag(holder);

            } else {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(layoutRes, parent, false);
                holder.singleLineText = view.findViewById(2131363813);
                view.setTag(holder);
            }
        } else {
            view = convertView;
            holder = (DayRowViewHolder) view.getTag();
        }

        WorkingHourJDO jdo = hours.get(position);

        if (showWeekdays) {

            // The tag is reset on every bind, so a reused row's handlers act on the WorkingHourJDO
            // for its current position.
            holder.container.setTag(position);
            // Every toggle is cleared first, because a reused view may still show the previous
            // row's days.
            holder.monView.setSelected(false);
            holder.tueView.setSelected(false);
            holder.wedView.setSelected(false);
            holder.thuView.setSelected(false);
            holder.friView.setSelected(false);
            holder.satView.setSelected(false);
            holder.sunView.setSelected(false);

            for (String day : jdo.getDays()) {
                // Codes are trimmed and upper-cased before matching, so " mo" selects Monday;
                // unknown codes select nothing.
                String code = day.trim().toUpperCase();
                switch (code) {

                    case "SU":
                        holder.sunView.setSelected(true);
                        break;

                    case "MO":
                        holder.monView.setSelected(true);
                        break;

                    case "TU":
                        holder.tueView.setSelected(true);
                        break;

                    case "WE":
                        holder.wedView.setSelected(true);
                        break;

                    case "TH":
                        holder.thuView.setSelected(true);
                        break;

                    case "FR":
                        holder.friView.setSelected(true);
                        break;

                    case "SA":
                        holder.satView.setSelected(true);
                        break;
                }
            }

            holder.startTimeView.setText(timeFormatter.formatMinutes(jdo.getStartTime()));
            holder.endTimeView.setText(timeFormatter.formatMinutes(jdo.getEndTime()));
        } else {

            // If looking up the label throws anything, the error is sent to Sentry, printed, and
            // the label becomes empty, so the row still shows its times.
            String dayLabel;
            try {
                dayLabel = dayFormatter.getDayLabel(jdo.getDay());
            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
                dayLabel = "";
            }

            // No separator is added between the label and the start time here; only " to " is
            // added between the two times.
            holder.singleLineText.setText(dayLabel + timeFormatter.formatMinutes(jdo.getStartTime())
                    + " to " + timeFormatter
                    .formatMinutes(jdo.getEndTime()));
        }

        return view;
    }

    public final void setTimePickerListener(TimePickerCallback timePickerListener) {
        this.timePickerListener = timePickerListener;
    }

    /**
     * In the single-line mode only singleLineText is set. In the weekday mode singleLineText stays
     * null and the other fields are filled.
     */
    static final class DayRowViewHolder {
        AppCompatImageView monView;
        AppCompatImageView tueView;
        AppCompatImageView wedView;
        AppCompatImageView thuView;
        AppCompatImageView friView;
        AppCompatImageView satView;
        AppCompatImageView sunView;

        TextView endTimeView;
        LinearLayout container;
        TextView singleLineText;
        TextView startTimeView;
    }

    public interface TimeSetListener {
        /**
         * Callers turn the result into minutes as hourOfDay * 60 + minute before checking it
         * against the other time.
         */
        void onTimeSelected(int hourOfDay, int minute);
    }

    /**
     * showTimePicker gets the hour and minute to open at. onTimesChanged is called after each
     * accepted time change and after each day toggle.
     */
    public interface TimePickerCallback {
        void showTimePicker(TimeSetListener callback, int hour, int min);
        void onTimesChanged();
    }
}
