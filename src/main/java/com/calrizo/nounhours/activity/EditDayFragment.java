/*
 * A fragment form laid over Home that edits a copy of one Day. setCurrentDay must be called before
 * the view is created, because onCreateView reads currentDay at once. The drop-off and pick-up
 * buttons open 24-hour time pickers that change the copy and redraw the buttons through showDay.
 * Save folds the notes and checkboxes into the copy with updateDay, hands it to Home's
 * FireStoreManager and removes the fragment. NewDayFragment reuses the same view and state, which
 * is why currentDay, dateButton and showDay are protected.
 */
package com.calrizo.nounhours.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import com.calrizo.nounhours.R;
import com.calrizo.nounhours.helper.DateHelper;
import com.calrizo.nounhours.model.Day;

import java.util.Calendar;

/**
 * Form over Home to change a complete day's times, notes, lunch and snack. The date stays, since
 * the day's document is keyed by it. Save works the day out again and stores it.
 */
public class EditDayFragment extends Fragment {

    public static final String KEY_Position = "position";

    /**
     * Null until setCurrentDay or a subclass constructor sets it; onCreateView and showDay
     * dereference it.
     */
    protected Day currentDay;
    protected Button dateButton;
    private Button dropoffButton;
    private Button pickupButton;

    /**
     * The form edits a copy, so Cancel leaves the listed day as it was.
     */
    public void setCurrentDay(Day day) {
        // The copy takes only times, note, lunch and snack; the date travels inside the drop-off
        // time, which FireStoreManager also uses as the document key.
        this.currentDay = new Day(day.getDropoff(), day.getPickup(), day.getNote(), day.getLunch(), day.getSnack());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day, container, false);
        dateButton = (Button) view.findViewById(R.id.day_date);
        dropoffButton = (Button) view.findViewById(R.id.day_dropoff);
        pickupButton = (Button) view.findViewById(R.id.day_pickup);
        final EditText notesText = (EditText) view.findViewById(R.id.day_notes);
        final CheckBox lunchCheckbox = (CheckBox) view.findViewById(R.id.day_lunch);
        final CheckBox snackCheckbox = (CheckBox) view.findViewById(R.id.day_snack);

        // Disabled here; NewDayFragment enables it again in onViewCreated, which runs after this
        // method returns.
        dateButton.setEnabled(false);
        notesText.setText(currentDay.getNote());
        lunchCheckbox.setChecked(currentDay.getLunch());
        snackCheckbox.setChecked(currentDay.getSnack());
        showDay();

        dropoffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(true);
            }
        });
        pickupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(false);
            }
        });
        view.findViewById(R.id.day_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notes and checkboxes are read from the widgets only now, so ticking a box and
                // then cancelling stores nothing. The times are passed back as the pickers already
                // left them on the copy.
                currentDay.updateDay(currentDay.getDropoff(), currentDay.getPickup(), notesText.getText().toString(),
                        lunchCheckbox.isChecked(), snackCheckbox.isChecked());
                // storeDay keys the document by the drop-off's date, so the saved copy replaces
                // the stored document for that same date.
                Home.fireStoreManager.storeDay(currentDay);
                // The fragment is removed right after the store call and does not wait for the
                // Firestore write.
                close();
            }
        });
        view.findViewById(R.id.day_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return view;
    }

    protected void showDay() {
        dateButton.setText(currentDay.displayLongDateFormat());
        // HH:mm is 24-hour, matching the pickers, which are opened with is24HourView set to true.
        dropoffButton.setText(getString(R.string.dropoff) + " " + DateHelper.formatDate(currentDay.getDropoff(), "HH:mm"));
        pickupButton.setText(getString(R.string.pickup) + " " + DateHelper.formatDate(currentDay.getPickup(), "HH:mm"));
    }

    private void showTimePicker(final boolean dropoff) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the current hour and minute of whichever field is being changed.
        calendar.setTime(dropoff ? currentDay.getDropoff() : currentDay.getPickup());
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (dropoff)
                    currentDay.setDropoff(hourOfDay, minute);
                else
                    currentDay.setPickup(hourOfDay, minute);
                // The buttons show plain text, so they must be redrawn after each change to the
                // Day.
                showDay();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void close() {
        // Removing the fragment drops the edited copy; after Cancel nothing was stored, so the
        // listed day keeps its old values.
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
