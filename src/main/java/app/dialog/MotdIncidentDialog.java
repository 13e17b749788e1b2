/*
 * Shows a non-cancelable dialog for one message-of-the-day incident. onCreate fills the views and
 * then calls bindListeners to wire the two tap targets. The isOngoing flag picks the message: an
 * ongoing incident shows its creation time, and any other shows its scheduled window on a tinted
 * background. Tapping the body text opens the status page in WebviewDialogActivity. Tapping the
 * title saves the incident as shown, with its status, in MotdStatusCache and closes the dialog.
 * The binding field is only set in onCreate and bindListeners reads it, so the listeners are wired
 * as the last step there.
 */
package app.dialog;

import app.databinding.ScrollTextBinding;

import app.language.MotdStatusCache;

import app.support.AppInfo;
import app.support.AppLogger;
import app.support.DateTimeUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.welvonor.android.R;
import com.welvonor.android.activities.WebviewDialogActivity;
import com.welvonor.android.database.MOTDBaseModel;
import com.welvonor.android.database.MOTDStatus;

import kotlin.jvm.internal.Intrinsics;

public final class MotdIncidentDialog extends Dialog {
    private final MOTDBaseModel motdIncident;
    /**
     * Holds the inflated layout. It is null until onCreate runs, and every use below guards it
     * with a throw.
     */
    private ScrollTextBinding binding;
    /**
     * Logging tag set to the simple class name. Here it is only read when assembling the message
     * fails.
     */
    private String tag;
    /**
     * When true the message is built from the creation time. When false it is built from the
     * scheduled start and end, and the scroll view gets the incident background colour.
     */
    private final boolean isOngoing;
    /**
     * Total number of incidents waiting. Only values above 1 change the caption, which then counts
     * the incidents beyond this one.
     */
    private final int incidentCount;

    public MotdIncidentDialog(Context context, MOTDBaseModel motdIncident, boolean isOngoing, int incidentCount) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(motdIncident, "motdIncident");
        this.motdIncident = motdIncident;
        this.isOngoing = isOngoing;
        this.incidentCount   = incidentCount;
        this.tag   = MotdIncidentDialog.class.getSimpleName();
    }

    /**
     * Starts the in-app web view on the status page. The URL comes from the system property
     * welvonor.host.status, with a built-in default used when that property is unset. The title
     * bar text comes from a string resource.
     */
    private final void openStatusPage() {
        Intent intent = new Intent(getContext(), WebviewDialogActivity.class);
        intent.putExtra("weburl", System.getProperty("welvonor.host.status", "https://status.example"));
        intent.putExtra("titlebar", getContext().getString(R.string.incident_status_title));
        // Android needs this flag when an activity is started from a context that is not an
        // Activity, and a dialog's context is not guaranteed to be one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * The status argument is the incident status read in onCreate. It is captured by the title
     * listener and stored later when the user acknowledges.
     */
    private final void bindListeners(final String status) {
        ScrollTextBinding binding;
        binding = this.binding;
        // throwUninitializedPropertyAccessException always throws, so the null assignment after it
        // is never reached. The guard only fires if onCreate has not yet set binding.
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        // Tapping the body text opens the status page and leaves the dialog showing.
        binding.bodyText.setOnClickListener(v -> onStatusLinkClick(MotdIncidentDialog.this, v));
        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            // Tapping the title is the acknowledge action that records the incident and closes the
            // dialog.
            binding.titleText.setOnClickListener(v -> onAcknowledgeClick(MotdIncidentDialog.this, status, v));
        }
    }

    private static final void onStatusLinkClick(MotdIncidentDialog this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.openStatusPage();
    }

    /**
     * Builds a status record keyed by the incident id, marked as shown and carrying the captured
     * status. It writes the record into the shared cache and then dismisses. Because the dialog is
     * not cancelable, this is the only place in this class that closes it.
     */
    private static final void onAcknowledgeClick(MotdIncidentDialog this$0, String status, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(status, "$status");
        MOTDStatus motdStatus = new MOTDStatus();
        motdStatus.setId(this$0.motdIncident.getId());
        motdStatus.setShown(true);
        motdStatus.setStatus(status);
        MotdStatusCache.instance.upsertStatus(motdStatus);
        this$0.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts empty, so if parsing or formatting throws inside the try below, the value text is
        // set to an empty message.
        String message = "";

        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ScrollTextBinding binding2 = ScrollTextBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(binding2, "inflate(...)");

        this.binding = binding2;


        if (this.binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        setContentView(binding2.getRoot());
        // Back presses and outside touches do not close the dialog. Only the acknowledge tap does.
        setCancelable(false);

        Window window = getWindow();
        if (window != null) {
            AppInfo appInfo = AppInfo.instance;
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            // Width rounded down to a whole multiple of 100
            int screenWidth = (appInfo.getSmallestScreenSide(context) / 100) * 100;
            // Example: a smallest side of 1079 gives 1079 / 100 = 10 by integer division, so the
            // width is 1000. The height wraps the content.
            window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Window win2 = getWindow();
        if (win2 != null) {
            win2.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        Window win3 = getWindow();
        if (win3 != null) {
            win3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Title and status are read before the try block, so a failure while building the message
        // does not affect the title text or the status later stored on acknowledge.
        String title = motdIncident.getName();
        String status = motdIncident.getStatus();
        // Any exception from parsing or formatting is caught and logged. The title, caption and
        // listeners are still set after this block.
        try {
            if (isOngoing) {
                DateTimeUtils.Companion utils = DateTimeUtils.Companion;
                // The creation timestamp is parsed from an ISO 8601 string into epoch milliseconds
                // and then formatted as one date-time value for the single-incident message.
                long started = utils.parseIso8601Millis(motdIncident.getCreated_at());
                String displayDate = utils.formatMillisAsDateTime(started);
                message = getContext().getString(R.string.incidents_message_single, displayDate);
                Intrinsics.checkNotNull(message);
            } else {
                binding2 = this.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding2 = null;
                }
                // Scheduled incidents get the incident background colour on the scroll view.
                // Ongoing ones keep the layout's default.
                binding2.scrollView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.incident_offon));
                DateTimeUtils.Companion utils = DateTimeUtils.Companion;
                long from = utils.parseIso8601Millis(motdIncident.getScheduled_for());
                long to = utils.parseIso8601Millis(motdIncident.getScheduled_until());
                // The date comes from the scheduled start only. The end contributes just its time
                // of day, and both times are formatted with the dialog's context.
                message = getContext().getString(R.string.incidents_message, utils.formatMillisAsDate(from), utils.formatTimeMillis(getContext(), from), utils.formatTimeMillis(getContext(), to));
                Intrinsics.checkNotNull(message);
            }
        } catch (Exception e) {
            AppLogger logger = AppLogger.instance;
            String TAG = this.tag;
            Intrinsics.checkNotNullExpressionValue(TAG, "tag");
            logger.logError(TAG, "Error assembling incident message: " + e);
        }

        binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        binding2.footerText.setText(title);

        binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        binding2.valueText.setText(message);

        // Example: incidentCount 3 shows the more-incidents caption with 2. A count of 1, 0 or
        // below takes the else branch.
        if (incidentCount > 1) {
            binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.captionText.setText(getContext().getString(R.string.incidents_more, (incidentCount - 1)));
            binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.captionText.setVisibility(View.VISIBLE);
        } else {
            binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            // The caption is cleared and set to GONE so it takes no space when there is only a
            // single incident.
            binding2.captionText.setText("");
            binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.captionText.setVisibility(View.GONE);
        }

        // Runs last because the listeners read binding and use the status read above.
        bindListeners(status);
    }
}
