/*
 * Flattens the serialized Timeslot list into one single-choice list. Disabled days are skipped,
 * and so are disabled slots within enabled days. A parallel list keeps each row's date, start and
 * end, so a tap can return all three as extras. The row whose raw date and start match the passed
 * delivery_date and delivery_start_time is pre-checked.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvedor.b.BaseActivity;
import com.alvedor.model.Timeslot;
import com.alvedor.util.AppUtils;

import java.util.ArrayList;

/**
 * Lists the enabled slots of the enabled days it is given, with the current one checked, and
 * answers the tapped one with result 2001.
 */
public class TimeslotActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Delivery slot");
        // The extra must be present, since the loop below iterates it directly.
        ArrayList<Timeslot> timeslots = (ArrayList<Timeslot>) getIntent().getSerializableExtra("timeslots");
        String selectedDate = getIntent().getStringExtra("delivery_date");
        String selectedStart = getIntent().getStringExtra("delivery_start_time");

        // choices and lines grow in step, so index i in choices is always row i in the list.
        final ArrayList<String[]> choices = new ArrayList<String[]>();
        ArrayList<String> lines = new ArrayList<String>();
        // Stays -1 when no row matches the passed date and start time.
        int selected = -1;
        for (Timeslot day : timeslots) {
            if (day.isDisable()) {
                continue;
            }
            for (Timeslot.Slot slot : day.getSlots()) {
                if (slot.isDisable()) {
                    continue;
                }
                // Compares raw server strings, so the passed values must use the same yyyy-MM-dd
                // and HH:mm:ss forms; a null passed value just never matches.
                if (day.getDate().equals(selectedDate) && slot.getStart_time().equals(selectedStart)) {
                    // Taken before the add, so it is the index of the row about to be added; with
                    // two rows already listed it is 2, the third row.
                    selected = choices.size();
                }
                choices.add(new String[]{day.getDate(), slot.getStart_time(), slot.getEnd_time()});
                // Row text is the day in dd-MMM-yyyy, then the start and end in 12-hour form
                // joined by " To ".
                lines.add(AppUtils.formatDate(day.getDate(), "yyyy-MM-dd", "dd-MMM-yyyy") + " "
                        + AppUtils.formatDate(slot.getStart_time(), "HH:mm:ss", "hh:mm a") + " To "
                        + AppUtils.formatDate(slot.getEnd_time(), "HH:mm:ss", "hh:mm a"));
            }
        }

        ListView slotList = new ListView(this);
        slotList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        slotList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, lines));
        slotList.setItemChecked(selected, true);
        slotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("delivery_date", choices.get(position)[0]);
                result.putExtra("delivery_start_time", choices.get(position)[1]);
                result.putExtra("delivery_end_time", choices.get(position)[2]);
                // The caller must match result code 2001 and read all three extras.
                setResult(2001, result);
                finish();
            }
        });
        setContentView(slotList);
    }
}
