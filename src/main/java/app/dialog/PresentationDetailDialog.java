/*
 * Fills a white dialog, centred horizontally and sized to its content, with the details of one
 * presentation in onCreate. Each line is built as a localized label, a colon separator and a value
 * from the PresentationModel. Which lines appear depends on hideDetails, as the class comment
 * describes. The code line with the presentation ID is set in both cases. The mask constructor
 * resets selected arguments to defaults and then delegates to the main constructor.
 */
package app.dialog;

import app.databinding.StatsPanelBinding;

import app.support.DateTimeUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvonor.android.R;
import com.welvonor.android.database.PresentationModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDateTime;

/**
 * Shows presentation details. With hideDetails set, the presenter, access key, topView and
 * bottomView are hidden. The start-time line is then built from LocalDateTime.now() rather than the stored
 * start time, and the name line appears only when a name exists.
 */
public final class PresentationDetailDialog extends Dialog {
    /**
     * Source of every value shown. It is read only in onCreate.
     */
    private final PresentationModel presentation;
    private StatsPanelBinding binding;
    private final long presentationId;
    /**
     * Chooses between the full detail layout and the reduced one in onCreate.
     */
    private final boolean hideDetails;

    /**
     * Applies the AlertDialogCustom style to the dialog.
     */
    public PresentationDetailDialog(Context context, PresentationModel presentation, long presentationId, boolean hideDetails) {
        super(context, R.style.AlertDialogCustom);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(presentation, "presentation");
        this.presentationId = presentationId;
        this.hideDetails = hideDetails;
        this.presentation = presentation;
    }

    // Fills in the default presentationId and hideDetails for arguments whose bit is set in mask
    public PresentationDetailDialog(Context context, PresentationModel presentationModel, long presentationId, boolean hideDetails, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Example: mask 12 sets both bits 4 and 8, so presentationId becomes 0 and hideDetails
        // becomes false. Mask 4 resets only the id and keeps the hideDetails that was passed in.
        this(context, presentationModel, (mask & 4) != 0 ? 0L : presentationId, (mask & 8) != 0 ? false : hideDetails);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresentationDetailDialog dialog;

        super.onCreate(savedInstanceState);
        dialog = this;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        StatsPanelBinding binding2 = StatsPanelBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(binding2, "inflate(...)");

        this.binding = binding2;
        // The guard cannot fire right after the assignment. If it did, the throw would stop
        // execution before the null assignment.
        if (this.binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        dialog.setContentView(binding2.getRoot());

        Window window = dialog.getWindow();
        // checkNotNull throws if the dialog has no window, so a missing window aborts onCreate
        // instead of being skipped.
        Intrinsics.checkNotNull(window);
        // Both dimensions wrap the content, so the dialog grows with the longest detail line.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Window window2 = dialog.getWindow();
        Intrinsics.checkNotNull(window2);
        window2.setGravity(Gravity.CENTER_HORIZONTAL);

        Window window3 = dialog.getWindow();
        Intrinsics.checkNotNull(window3);
        window3.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        dialog.setTitle(dialog.getContext().getString(R.string.presentation_details));

        // Full branch: name, presenter, access key and stored start time each get a label followed
        // by a value.
        if (!dialog.hideDetails) {
            binding2 = dialog.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            TextView textView = binding2.valueText;
            StringBuilder sb = new StringBuilder();
            String string = dialog.getContext().getString(R.string.name);
            // There is no null check in this branch, so a null name is appended by StringBuilder
            // as the text null.
            textView.setText(sb.append(string).append(" : ").append(dialog.presentation.getPresentationName()).toString());

            binding2 = dialog.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            TextView textView2 = binding2.labelText;
            StringBuilder sb2 = new StringBuilder();
            String string2 = dialog.getContext().getString(R.string.presenter);
            textView2.setText(sb2.append(string2).append(" : ").append(dialog.presentation.getPresenterName()).toString());

            binding2 = dialog.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            TextView textView3 = binding2.titleText;
            StringBuilder sb3 = new StringBuilder();
            String string3 = dialog.getContext().getString(R.string.presentation_code);
            textView3.setText(sb3.append(string3).append(" : ").append(dialog.presentation.getAccessKey()).toString());

            // The stored start time is converted to a LocalDateTime by a DateTimeUtils instance
            // and then formatted by the companion into the caption text.
            DateTimeUtils dateTimeUtils = new DateTimeUtils();
            long pStartTime = dialog.presentation.getPStartTime();
            LocalDateTime localDateTime = dateTimeUtils.toLocalDateTime(pStartTime);
            DateTimeUtils.Companion companion = DateTimeUtils.Companion;

            String formattedStartTime = companion.formatLocalDateTime(localDateTime);
            binding2 = dialog.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            StringBuilder sb4 = new StringBuilder();
            String string4 = dialog.getContext().getString(R.string.start_time);
            binding2.captionText.setText(sb4.append(string4).append(" : ").append(formattedStartTime).toString());
        } else {
            // Reduced branch: views are hidden here and the remaining lines are filled in further
            // down.
            binding2 = dialog.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.labelText.setVisibility(View.GONE);

            binding2 = dialog.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.titleText.setVisibility(View.GONE);

            binding2 = dialog.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.bottomView.setVisibility(View.GONE);
            binding2 = dialog.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.topView.setVisibility(View.GONE);
            DateTimeUtils.Companion companion2 = DateTimeUtils.Companion;
            // This branch never reads the stored start time. The caption shows the formatted
            // result of LocalDateTime.now() instead.
            LocalDateTime now = LocalDateTime.now();
            Intrinsics.checkNotNullExpressionValue(now, "now(...)");
            String formattedStartTime2 = companion2.formatLocalDateTime(now);
            binding2 = dialog.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            StringBuilder sb5 = new StringBuilder();
            String string5 = dialog.getContext().getString(R.string.start_time);
            binding2.captionText.setText(sb5.append(string5).append(" : ").append(formattedStartTime2).toString());

            // In this branch a null name hides both the header view and the name line, instead of
            // showing a label with no value.
            if (dialog.presentation.getPresentationName() != null) {
                binding2 = dialog.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding2 = null;
                }
                TextView textView4 = binding2.valueText;
                StringBuilder sb6 = new StringBuilder();
                String string6 = dialog.getContext().getString(R.string.name);
                textView4.setText(sb6.append(string6).append(" : ").append(dialog.presentation.getPresentationName()).toString());
            } else {
                binding2 = dialog.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding2 = null;
                }
                binding2.headerView.setVisibility(View.GONE);

                binding2 = dialog.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding2 = null;
                }
                binding2.valueText.setVisibility(View.GONE);
            }
        }
        // Runs after both branches, so the code line is always shown whatever hideDetails is.
        binding2 = dialog.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        TextView textView5 = binding2.subtitleText;
        StringBuilder sb7 = new StringBuilder();
        String string7 = dialog.getContext().getString(R.string.code);
        // This separator has two spaces after the colon, unlike the single space used on the other
        // lines.
        textView5.setText(sb7.append(string7).append(" :  ").append(dialog.presentation.getPresentationID()).toString());
    }
}
