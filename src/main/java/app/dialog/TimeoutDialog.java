/*
 * Presents a duration, given in milliseconds, as an hours, minutes and seconds sentence, together
 * with up to three action buttons. The constructor splits the milliseconds into the three fields
 * once. onCreate then picks titles, labels and visible views from the four flags before wiring the
 * buttons. Each button reports one SaveDialogListener action and then dismisses the dialog.
 * Because cancelling by back press or outside touch is turned off, these buttons are the dialog's
 * own way to close.
 */
package app.dialog;

import app.databinding.TimeoutDialogBinding;

import app.dialog.callback.SaveDialogListener;

import app.support.AppInfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Class to handle creation of the custom timeout dialog popup
 */
public final class TimeoutDialog extends Dialog {
    private TimeoutDialogBinding binding;
    private final SaveDialogListener callback;
    private final boolean showSecondary;
    private final boolean showConfirmOnly;
    private final boolean isFinalAttempt;
    private final boolean showRetry;
    private final long seconds;
    private final long minutes;
    private final long hours;

    public TimeoutDialog(Context context, SaveDialogListener callback, long millis, boolean showSecondary, boolean showConfirmOnly, boolean isFinalAttempt, boolean showRetry) {
        super(context);

        this.callback = callback;
        // Splits millis into parts, e.g. 3,725,000 ms gives 5 seconds, 62 % 60 = 2 minutes and 1
        // hour, and hours are not capped at 24.
        this.seconds = (millis / 1000) % 60;
        this.minutes = (millis / (1000 * 60)) % 60;
        this.hours = millis / (1000 * 60 * 60);
        this.showSecondary = showSecondary;
        this.showConfirmOnly = showConfirmOnly;
        this.isFinalAttempt = isFinalAttempt;
        this.showRetry = showRetry;
    }

    // Default-argument constructor: bit 0x20 defaults isFinalAttempt to false, bit 0x40 defaults showRetry to true
    public TimeoutDialog(Context context, SaveDialogListener callback, long millis, boolean showSecondary, boolean showConfirmOnly, boolean isFinalAttempt, boolean showRetry, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Any other mask bits are ignored, and showSecondary and showConfirmOnly are always taken
        // as passed.
        this(context, callback, millis, showSecondary, showConfirmOnly, (mask & 0x20) != 0 ? false : isFinalAttempt, (mask & 0x40) != 0 ? true : showRetry);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        binding = TimeoutDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        Window window1 = this.getWindow();
        if (window1 != null) {
            window1.setBackgroundDrawable(new ColorDrawable(0));
        }

        Window window2 = this.getWindow();
        if (window2 != null) {
            window2.setLayout(AppInfo.instance.getSmallestScreenSide(this.getContext()) / 100 * 100, -2);
        }

        // Back press and outside touches will not close the dialog, which leaves the three buttons
        // wired below as the ways out.
        this.setCancelable(false);

        // Confirm-only mode relabels the buttons and title and hides the time text, so
        // showSecondary, showRetry, isFinalAttempt and the time sentence go unused.
        if (showConfirmOnly) {
            binding.primaryButton.setText(this.getContext().getString(2131886562));
            binding.timeText.setVisibility(View.GONE);
            binding.titleText.setText(this.getContext().getString(2131886228));
            binding.alternativeButton.setText(this.getContext().getString(2131886560));
            binding.cancelButton.setText(this.getContext().getString(2131886159));
        } else {
            if (!showSecondary) {
                binding.secondaryView.setVisibility(View.GONE);
                binding.titleText.setText(this.getContext().getString(2131886543) + "?");
            }
            // With no retry, or on the final attempt, the alternative button is hidden and the
            // primary label depends on isFinalAttempt.
            if (!showRetry || this.isFinalAttempt) {
                binding.cancelButton.setText(this.getContext().getString(2131886459));
                binding.alternativeButton.setVisibility(View.GONE);
                if (this.isFinalAttempt) {
                    binding.primaryButton.setText(this.getContext().getString(2131886545));
                } else {
                    binding.primaryButton.setText(this.getContext().getString(2131886455));
                }
            }

            // Builds the prefix string and a space, then e.g. 1 hour and 2 minutes and 5 seconds.
            // The minutes part is kept whenever hours are present, so 3,600,000 ms yields 1 hour
            // and 0 minutes and 0 seconds, while 5,000 ms yields only 5 seconds.
            StringBuilder timeMessageBuilder = new StringBuilder();
            timeMessageBuilder.append(this.getContext().getString(2131886196)).append(" ");
            if (hours > 0) {
                timeMessageBuilder.append(hours);
                if (hours == 1L) {
                    timeMessageBuilder.append(" hour and ");
                } else {
                    timeMessageBuilder.append(" hours and ");
                }
            }
            if (hours > 0 || minutes > 0) {
                timeMessageBuilder.append(minutes);
                if (minutes == 1L) {
                    timeMessageBuilder.append(" minute and ");
                } else {
                    timeMessageBuilder.append(" minutes and ");
                }
            }
            timeMessageBuilder.append(seconds);
            if (seconds == 1L) {
                timeMessageBuilder.append(" second");
            } else {
                timeMessageBuilder.append(" seconds");
            }

            binding.timeText.setText(timeMessageBuilder.toString());

        }

        // These views are looked up by numeric id after setContentView. The one held as
        // retryButton fires onPrimaryAction, proceedButton fires onSecondaryAction and
        // cancelButton fires onDismiss.
        Button retryButton = (Button) this.findViewById(2131296479);
        ImageView proceedButton = (ImageView) this.findViewById(2131296476);
        Button cancelButton = (Button) this.findViewById(2131296481);

        retryButton.setOnClickListener(v -> {
            callback.onPrimaryAction();
            this.dismiss();
        });
        proceedButton.setOnClickListener(v -> {
            callback.onSecondaryAction();
            this.dismiss();
        });
        cancelButton.setOnClickListener(v -> {
            callback.onDismiss();
            this.dismiss();
        });
    }
}
