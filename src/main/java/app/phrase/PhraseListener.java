package app.phrase;

/**
 * The buttons of PresentationEndedDialog: OK, Leave, and Cancel (also the dismiss button).
 */
public interface PhraseListener {
    void onOkClicked();

    void onLeaveClicked();

    void onCancelClicked();
}
