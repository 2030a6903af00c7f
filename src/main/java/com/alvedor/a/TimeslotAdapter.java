/*
 * Drives one list in two modes fixed at construction. In "date" mode rows come from the Timeslot
 * array; in any other mode they come from the Slot array. Only the array for the chosen mode is
 * ever read, so the other may be null. Taps call straight back into the checkout, which is why the
 * context must be that activity.
 */
package com.alvedor.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.model.Timeslot;
import com.alvedor.util.AppUtils;

/**
 * The checkout's date or time sheet: with type "date" it lists the days and a tap calls
 * setDeliveryDate; with "time" it lists the slots and a tap calls setDeliveryTime.
 */
public class TimeslotAdapter extends RecyclerView.Adapter<TimeslotAdapter.ViewHolder> {

    private final OrderPaymentActivity activity;
    private final String type;
    private final Timeslot[] timeslots;
    private final Timeslot.Slot[] slots;

    public TimeslotAdapter(Context context, String type, Timeslot[] timeslots, Timeslot.Slot[] slots) {
        // Throws ClassCastException unless the context given is an OrderPaymentActivity.
        this.activity = (OrderPaymentActivity) context;
        this.type = type;
        this.timeslots = timeslots;
        this.slots = slots;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform's one-line row; its text1 view is what the holder keeps.
        return new ViewHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the exact string "date" selects date mode; "time" or any other value uses the
        // slots. A null type throws here.
        if (type.equals("date")) {
            final String date = timeslots[position].getDate();
            // Reformats a yyyy-MM-dd string to weekday, day, month abbreviation and year. The raw
            // string, not the displayed one, is passed on a tap.
            holder.text.setText(AppUtils.formatDate(date, "yyyy-MM-dd", "EEE, dd-MMM-yyyy"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.setDeliveryDate(date);
                }
            });
        } else {
            final Timeslot.Slot slot = slots[position];
            // Each 24-hour HH:mm:ss time becomes 12-hour with AM/PM, e.g. 14:30:00 shows as 02:30
            // PM; start and end are joined by " To ".
            holder.text.setText(AppUtils.formatDate(slot.getStart_time(), "HH:mm:ss", "hh:mm a") + " To " + AppUtils.formatDate(slot.getEnd_time(), "HH:mm:ss", "hh:mm a"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the start time is handed back; the slot's end time is not passed.
                    activity.setDeliveryTime(slot.getStart_time());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Uses the same mode test as binding, so the count always matches the array that is read.
        return type.equals("date") ? timeslots.length : slots.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
        }
    }
}
