package app.dialog.callback;

/**
 * Told by InputDialog what was typed when Submit is tapped, or that Cancel was tapped.
 */
public interface InputDialogCallback {
    void submit(String text);

    void cancel();
}
