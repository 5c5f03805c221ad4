/*
 * RecyclerView adapter for the chat screen's reminder list. Both the row layout and the row height
 * depend on how many reminders there are, and the count is read at create and bind time. The row
 * at selectedPosition is painted grey and all others white.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ReminderJDO;

import java.util.ArrayList;
import java.util.List;

final class ReminderAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    private List<ReminderJDO> reminders;

    /**
     * Only stores the index and calls no notify method, so visible rows change colour on their
     * next bind.
     */
    final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public final int getItemCount() {
        return this.reminders.size();
    }

    @Override
    public final void onBindViewHolder (@NonNull RecyclerView.ViewHolder holder, int position) {
        ReminderAdapter.ReminderViewHolder viewHolder = (ReminderAdapter.ReminderViewHolder) holder;
        // Heights are raw pixels: 1 reminder gives 160, 2 give 70, and 3 or 4 give 40. With 5 or
        // more, the inflated layout height is kept.
        if (this.reminders.size() == 1)   {
            ViewGroup.LayoutParams layoutParams = viewHolder.rowView.getLayoutParams();
            layoutParams.height = 160;
            viewHolder.rowView.setLayoutParams(layoutParams);
        } else if (this.reminders.size() == 2)   {
            ViewGroup.LayoutParams layoutParams = viewHolder.rowView.getLayoutParams();
            layoutParams.height = 70;
            viewHolder.rowView.setLayoutParams(layoutParams);
        } else if (this.reminders.size() <= 4)   {
            ViewGroup.LayoutParams layoutParams = viewHolder.rowView.getLayoutParams();
            layoutParams.height = 40;
            viewHolder.rowView.setLayoutParams(layoutParams);
        }

        // Rows are recycled, so both colours are set explicitly and a reused view cannot keep an
        // old highlight.
        if (position == this.selectedPosition) {
            (viewHolder.rowView).setBackgroundColor(ContextCompat.getColor(this.context, R.color.grey));
        } else {
            (viewHolder.rowView).setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
        }

    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d("testtt", "onCreateViewHolder");

        View view;
        // 3 or more reminders use type 1, exactly 2 use type 2, and 1 or 0 use type 3. All rows
        // share one view type, so holders created before the count changes keep their layout when
        // reused.
        if (this.reminders.size() >= 3)   {
            view = LayoutInflater.from(this.context).inflate(R.layout.list_item_reminder_type_1, parent, false);
            return new ReminderViewHolder(view);
        } else if (this.reminders.size() == 2) {
            view = LayoutInflater.from(this.context).inflate(R.layout.list_item_reminder_type_2, parent, false);
            return new ReminderViewHolder(view);
        } else {
            view = LayoutInflater.from(this.context).inflate(R.layout.list_item_reminder_type_3, parent, false);

            return new ReminderViewHolder(view);
        }
    }

    final class ReminderViewHolder extends RecyclerView.ViewHolder {
        View rowView;

        ReminderViewHolder(View itemView) {
            super(itemView);
            // Sizing and colour apply to the reminderRow child, not to the item root.
            this.rowView = itemView.findViewById(R.id.reminderRow);
        }
    }

    ReminderAdapter(ChatActivity chatActivity, ArrayList reminders) {
        this.reminders = reminders;
        this.context = chatActivity;
    }
}
