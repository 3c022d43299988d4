/*
 * Reuses the edit form to add a day. The constructor builds a fresh Day dated today, so there is
 * something to show when the parent's onCreateView runs. onViewCreated runs after the parent has
 * disabled the date button; it enables the button again and opens a date picker that moves the day
 * to the chosen date and redraws the form.
 */
package com.calrizo.nounhours.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.calrizo.nounhours.model.Day;

import java.util.Calendar;

/**
 * The day form for a past day: it starts on today's date, and the date can be chosen too.
 */
public class NewDayFragment extends EditDayFragment {

    /**
     * currentDay is set here instead of through setCurrentDay, so no caller needs to supply a day
     * before the view is built.
     */
    public NewDayFragment() {
        Calendar today = Calendar.getInstance();
        currentDay = new Day();
        // Calendar months count from zero, the same way DatePicker reports them, so the value
        // passes straight to setDate.
        currentDay.setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dateButton.setEnabled(true);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on the date carried by the drop-off time, which is where
                // setDate puts the chosen date.
                calendar.setTime(currentDay.getDropoff());
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        currentDay.setDate(year, month, dayOfMonth);
                        // The date button and the time buttons are redrawn, since the date text
                        // comes from currentDay.
                        showDay();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
}
