/*
 * Lets the user pick an hour count from 0 to 24 and a minute count in steps of 5 from two wheels,
 * starting from the values given to the constructor. Each wheel's listener writes straight into
 * the hours and minutes fields. Save passes those fields to the callback and Cancel reports
 * cancellation, and both then dismiss the dialog.
 */
package app.dialog;

import app.databinding.PickerDialogBinding;

import app.dialog.callback.PickerCallback;

import app.support.AppInfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import java.util.ArrayList;

public final class DurationPickerDialog extends Dialog {
    private final PickerCallback callback;
    private PickerDialogBinding binding;
    private int hours;
    private int minutes;

    public DurationPickerDialog(Context context, PickerCallback callback, int hours, int minutes) {
        super(context);
        this.callback = callback;
        this.hours = hours;
        this.minutes = minutes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        binding = PickerDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Window window = getWindow();
        if (window == null) {
            this.dismiss();
        }

        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        if (window != null) {
            // Integer division rounds the smallest screen side down to a whole hundred for the
            // width, e.g. 1080 becomes 1000.
            window.setLayout(AppInfo.instance.getSmallestScreenSide(this.getContext()) / 100 * 100, -2);
        }

        // ---- hour picker ----
        binding.hourPicker.setMinValue(0);
        binding.hourPicker.setMaxValue(24);
        binding.hourPicker.setWrapSelectorWheel(false);
        // A negative starting hour shows as 0 on the wheel, but the hours field keeps that value
        // until the wheel moves.
        binding.hourPicker.setValue(Math.max(hours, 0));

        // listener for hour picker
        binding.hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            hours = newVal;
        });

        // ---- minute picker ----
        // custom array of allowed minute values (multiples of 5)
        ArrayList<String> minuteValues = new ArrayList<>();
        // Builds 12 labels, 0 through 55, so wheel index i stands for i * 5 minutes.
        for (int i = 0; i < 12; i++) {
            minuteValues.add(String.valueOf(i * 5));
        }

        // set up minute picker
        binding.minutePicker.setMinValue(0);
        binding.minutePicker.setMaxValue(minuteValues.size() - 1);
        binding.minutePicker.setDisplayedValues(minuteValues.toArray(new String[0]));
        binding.minutePicker.setWrapSelectorWheel(false);
        // Start minutes map to an index by integer division, e.g. 37 selects index 7, shown as 35,
        // while the minutes field stays 37 until the wheel moves.
        binding.minutePicker.setValue(minutes >= 0 ? (minutes / 5) : 0);

        // listener for minute picker
        binding.minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Turns the index back into minutes, so index 11 gives 55.
            minutes = newVal * 5;
        });

        // ---- save & cancel buttons ----
        binding.saveButton.setOnClickListener(view -> {
            callback.onDurationSelected(hours, minutes);
            this.dismiss();
        });

        binding.cancelButton.setOnClickListener(view -> {
            callback.onCancelled();
            this.dismiss();
        });
    }
}
