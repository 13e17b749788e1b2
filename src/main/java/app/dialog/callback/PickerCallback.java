package app.dialog.callback;

/**
 * Told by DurationPickerDialog which duration was saved, or that the picker was cancelled.
 */
public interface PickerCallback {
    void onDurationSelected(int hours, int minutes);

    void onCancelled();
}
