package app.dialog.callback;

/**
 * The three buttons of TimeoutDialog (the save-transcript dialog): primary, secondary, cancel.
 */
public interface SaveDialogListener {
    void onPrimaryAction();

    void onSecondaryAction();

    void onDismiss();
}
