/*
 * Shows the non-cancelable dialog that appears when a presentation ends, and reports the chosen
 * button to a PhraseListener. onCreate inflates the layout and sizes the window, then picks one of
 * three button and text arrangements. With endedByUser, cancel, leave and OK are all shown.
 * Otherwise, with showLeaveOption, only cancel and leave are shown. Otherwise a single try-again
 * button appears under a lost title, and the caption adds a max-attempts note when mode equals
 * AppConfig's maximum. After the branch, the note text and all four click listeners are set, and
 * each listener calls the callback before dismissing.
 */
package app.dialog;

import app.databinding.PresentationEndedBinding;

import app.phrase.PhraseListener;

import app.support.AppConfig;
import app.support.AppInfo;
import app.support.AppLogger;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.welvonor.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PresentationEndedDialog extends Dialog {

    /**
     * Checked first and takes precedence over showLeaveOption.
     */
    private final boolean endedByUser;
    /**
     * Only consulted when endedByUser is false.
     */
    private final boolean showLeaveOption;
    /**
     * Shown unchanged in the note view under every arrangement.
     */
    private final String note;
    /**
     * Only used in the lost arrangement, where it is compared with AppConfig's maximum attempts.
     */
    private final int mode;
    /**
     * Receives exactly one of onOkClicked, onLeaveClicked or onCancelClicked for each button
     * press.
     */
    private PhraseListener callback;
    private String tag;
    private PresentationEndedBinding binding;
    /**
     * The constructor's context. It is used for string lookups and to measure the screen for the
     * window width.
     */
    private Context context;

    public PresentationEndedDialog(Context context, boolean endedByUser, boolean showLeaveOption, PhraseListener callback, String note, int mode) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(callback, "callback");
        Intrinsics.checkNotNullParameter(note, "note");
        this.endedByUser = endedByUser;
        this.showLeaveOption = showLeaveOption;
        this.note = note;
        this.mode = mode;

        this.context = context;
        this.tag = PresentationEndedDialog.class.getName();
        this.callback = callback;
    }

    // Fills in the default mode when its bit is set in mask
    public PresentationEndedDialog(Context context, boolean endedByUser, boolean showLeaveOption, PhraseListener callback, String note, int mode, int mask, DefaultConstructorMarker marker) {
        // Example: mask 32 with mode 5 passes mode 0 to the main constructor. A mask without bit
        // 32 keeps the mode that was passed in.
        this(context, endedByUser, showLeaveOption, callback, note, (mask & 32) != 0 ? 0 : mode);
    }

    /**
     * The callback runs before dismiss, so the listener acts while the dialog is still showing.
     */
    private static final void onOkClick(PresentationEndedDialog this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.callback.onOkClicked();
        this$0.dismiss();
    }

    private static final void onLeaveClick(PresentationEndedDialog this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.callback.onLeaveClicked();
        this$0.dismiss();
    }

    private static final void onCancelClick(PresentationEndedDialog this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.callback.onCancelClicked();
        this$0.dismiss();
    }

    /**
     * The dismiss button reports the same onCancelClicked as the cancel button, so the listener
     * cannot tell the two apart.
     */
    private static final void onDismissClick(PresentationEndedDialog this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.callback.onCancelClicked();
        this$0.dismiss();
    }

    /**
     * Sets the visibility first, then the text. The text is applied even to a button that is being
     * hidden.
     */
    private final void setupButton(Button button, int visibility, String text) {
        button.setVisibility(visibility);
        button.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate and setContentView, because a window feature must be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        PresentationEndedBinding binding2;

        binding2 = PresentationEndedBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(binding2, "inflate(...)");

        binding = binding2;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        setContentView(binding.getRoot());


        // If there is no window, the layout, gravity and background steps are all skipped.
        Window window = getWindow();
        if (window != null) {
            // Width rounded down to a whole multiple of 100
            window.setLayout((AppInfo.instance.getSmallestScreenSide(context) / 100) * 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Window win2 = getWindow();
        if (win2 != null) {
            win2.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        Window win3 = getWindow();
        if (win3 != null) {
            win3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back presses and outside touches do not close the dialog, so it only closes through one
        // of its four buttons.
        setCancelable(false);

        // Ended by the user: all three buttons are visible and the title is the won text.
        if (endedByUser) {
            AppLogger logger = AppLogger.instance;
            String TAG = tag;
            Intrinsics.checkNotNullExpressionValue(TAG, "tag");
            logger.logDebug(TAG, " onCreate () :: presentation ended by user");

            binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }
            Button button = binding.cancelButton;
            Intrinsics.checkNotNullExpressionValue(button, "presentationendedCancelbtn");
            String string = context.getString(R.string.cancel);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            setupButton(button, View.VISIBLE, string);

            binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }
            Button button2 = binding.leaveButton;
            Intrinsics.checkNotNullExpressionValue(button2, "presentationendedLeavebtn");
            String string2 = context.getString(R.string.leave);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            setupButton(button2, View.VISIBLE, string2);

            binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }
            Button button3 = binding.okButton;
            Intrinsics.checkNotNullExpressionValue(button3, "presentationendedOkbtn");
            String string3 = context.getString(R.string.ok);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
            setupButton(button3, View.VISIBLE, string3);

            binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }
            binding.titleText.setText(context.getString(R.string.presentation_won));

            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }
            binding.captionText.setText(getContext().getString(R.string.presentation_ended_message));
        } else if (showLeaveOption) {
            AppLogger logger = AppLogger.instance;
            String TAG = tag;
            Intrinsics.checkNotNullExpressionValue(TAG, "tag");
            // The log text here is the same as in the user-ended branch.
            logger.logDebug(TAG, " onCreate () :: presentation ended by user");

            binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            Button button = binding2.cancelButton;
            Intrinsics.checkNotNullExpressionValue(button, "presentationendedCancelbtn");
            String string = context.getString(R.string.cancel);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            setupButton(button, View.VISIBLE, string);

            binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            Button button2 = binding2.leaveButton;
            Intrinsics.checkNotNullExpressionValue(button2, "presentationendedLeavebtn");
            String string2 = context.getString(R.string.leave);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            setupButton(button2, View.VISIBLE, string2);

            binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            Button button3 = binding2.okButton;
            Intrinsics.checkNotNullExpressionValue(button3, "presentationendedOkbtn");
            String string3 = context.getString(R.string.ok);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
            // OK is hidden in this arrangement, leaving only cancel and leave.
            setupButton(button3, View.GONE, string3);


            binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.titleText.setText(context.getString(R.string.presentation_won));

            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.captionText.setText(getContext().getString(R.string.presentation_ended_message));
        } else {
            AppLogger logger = AppLogger.instance;
            String TAG = tag;
            Intrinsics.checkNotNullExpressionValue(TAG, "tag");
            logger.logDebug(TAG, " onCreate () :: presentation ended by other");

            binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            Button button = binding2.cancelButton;
            Intrinsics.checkNotNullExpressionValue(button, "presentationendedCancelbtn");
            String string = context.getString(R.string.cancel);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            setupButton(button, View.GONE, string);

            binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            Button button2 = binding2.leaveButton;
            Intrinsics.checkNotNullExpressionValue(button2, "presentationendedLeavebtn");
            String string2 = context.getString(R.string.leave);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            setupButton(button2, View.GONE, string2);

            binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            Button button3 = binding2.okButton;
            Intrinsics.checkNotNullExpressionValue(button3, "presentationendedOkbtn");
            // The OK button is relabelled as try-again, but a press still reports onOkClicked to
            // the callback.
            String string3 = context.getString(R.string.try_again);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
            setupButton(button3, View.VISIBLE, string3);

            binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.titleText.setText(context.getString(R.string.presentation_lost));

            // Example: if getMaxAttempts() returned 3, a mode of 3 appends the max-attempts text
            // after a space, while a mode of 2 shows the lost message alone.
            if (mode == new AppConfig().getMaxAttempts()) {

                binding2 = this.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding2 = null;
                }
                binding2.captionText.setText(getContext().getString(R.string.presentation_lost_message) + " " + getContext().getString(R.string.max_lost_attempts));
            } else {

                binding2 = this.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding2 = null;
                }
                binding2.captionText.setText(getContext().getString(R.string.presentation_lost_message));
            }
        }

        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        // Set in every arrangement, after the branch.
        binding.noteText.setText(note);

        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        // Listeners are attached to all four buttons whatever their visibility. A GONE button
        // cannot be tapped, so only the visible ones can trigger callbacks.
        binding.okButton.setOnClickListener(v -> onOkClick(PresentationEndedDialog.this, v));

        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        binding.leaveButton.setOnClickListener(v -> onLeaveClick(PresentationEndedDialog.this, v));

        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        binding.cancelButton.setOnClickListener(v -> onCancelClick(PresentationEndedDialog.this, v));

        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        // The dismiss button appears in no branch above, so its visibility comes from the layout
        // alone.
        binding.dismissButton.setOnClickListener(v -> onDismissClick(PresentationEndedDialog.this, v));
    }
}
