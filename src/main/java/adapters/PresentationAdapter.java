/*
 * Shows paged presentations as rows with a start date, a time, a colored status bar, and a title
 * that marks ongoing, ended or started presentations. onCreateViewHolder inflates each row, and
 * onBindViewHolder fills it, or clears it for a placeholder. A click launches the presentation
 * screen and, half a second later on the main thread, hands the item to the listener. That delayed
 * step stores the clicked holder in pendingHolder, which refreshHighlight later uses to redraw
 * that one row. The diff callback keys rows by id and compares the displayed fields.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.support.AppConfig;
import app.support.AppLogger;
import app.support.DateTimeUtils;

import com.welvonor.android.R;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import com.welvonor.android.activities.PresentationNowActivity;
import com.welvonor.android.application.WelvonorApplication;
import com.welvonor.android.database.PresentationModel;
import com.welvonor.android.models.enums.PresentationStatus;

import kotlin.jvm.internal.Intrinsics;

public final class PresentationAdapter extends PagedListAdapter<PresentationModel, PresentationAdapter.PresentationViewHolder> {

    private AppConfig.LoadState loadState;
    private Context context;
    /**
     * Simple class name used as the debug log tag.
     */
    private String logTag;
    /**
     * Receives clicked items; only the two-argument constructor sets it, and notifyListener throws
     * if it is still null.
     */
    private PresentAppLoggedInActivity.PresentationClickListener listener;
    /**
     * Holder of the most recently clicked row, kept so refreshHighlight can redraw it; it stays
     * null until a click's delayed step runs.
     */
    private PresentationViewHolder pendingHolder;


    /**
     * Sets the diff callback and log tag but leaves context and listener null; binding and clicks
     * rely on the two-argument constructor to set them.
     */
    public PresentationAdapter() {
        super(new PresentationDiffCallback());
        loadState = AppConfig.LoadState.LOADING;
        logTag = PresentationAdapter.class.getSimpleName();
    }



    /**
     * Chains to the no-arg constructor first, then rejects null arguments with
     * NullPointerException before storing them.
     */
    public PresentationAdapter(Context context, PresentAppLoggedInActivity.PresentationClickListener listener) {
        this();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.context = context;
        this.listener = listener;
    }

    @Override
    public PresentationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = WelvonorApplication.companion.getAppContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.presentation_list_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        return new PresentationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PresentationViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        // The item is looked up by the position parameter.
        PresentationModel item = getItem(position);

        // Null is a placeholder that has not loaded yet; the recycled holder's old content is
        // cleared.
        if (item == null) {
            holder.getIdView().setText("");
            holder.getTitleView().setText("");
            holder.getDateView().setText("");
            holder.getTimeView().setText("");
            holder.getStatusBar().setBackground(null);
            holder.getContainer().setOnClickListener(null);
            return;
        }

        // The id view shows the presentation name, while the title view below is built from the
        // presentation id.
        holder.getIdView().setText(item.getPresentationName());

        AppLogger logger = AppLogger.instance;
        String tag = this.logTag;
        Intrinsics.checkNotNullExpressionValue(tag, "tag");

        logger.logDebug(tag, "Presentation glossary : " + item.getGlossaryId());

        // Both strings come from the same start time in milliseconds; only the time formatter also
        // takes the app context.
        String time = DateTimeUtils.Companion.formatTimeMillis(WelvonorApplication.companion.getAppContext(), item.getPStartTime());
        String date = DateTimeUtils.Companion.formatMillisAsDate(item.getPStartTime());

        holder.getDateView().setText(date);
        holder.getTimeView().setText(time);

        // A permanent presentation is labeled ongoing whatever its state string says, so the state
        // checks below apply only to non-permanent ones.
        if (item.getPermanent()) {
            holder.getTitleView().setText(item.getPresentationID() + " (" + context.getString(R.string.ongoing_presentation) + ")");
            holder.getStatusBar().setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorReceivedCall));
        } else {
            String state = item.getPresentationState();
            PresentationStatus endedStatus = PresentationStatus.ENDED;

            // The state is matched against the enum's toString text. ENDED and STARTED both use
            // the past-call color and append the status in parentheses after two spaces. Any other
            // state, null included, shows the bare id with the received-call color.
            if (Intrinsics.areEqual(state, endedStatus.toString())) {
                holder.getTitleView().setText(item.getPresentationID() + "  (" + endedStatus + ")");
                holder.getStatusBar().setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPastCall));
            } else {
                PresentationStatus startedStatus = PresentationStatus.STARTED;
                if (Intrinsics.areEqual(state, startedStatus.toString())) {
                    holder.getTitleView().setText(item.getPresentationID() + "  (" + startedStatus + ")");
                    holder.getStatusBar().setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPastCall));
                } else {
                    holder.getTitleView().setText(item.getPresentationID());
                    holder.getStatusBar().setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorReceivedCall));
                }
            }
        }


        PresentationAdapter adapter = this;
        // The lambda captures this item and holder and replaces any listener the recycled row had.
        holder.getContainer().setOnClickListener(v -> openPresentation(adapter, item, holder, v));
    }

    /**
     * Opens the presentation screen for the clicked id with the details flag set, then schedules
     * the listener callback.
     */
    private static final void openPresentation(PresentationAdapter this$0, PresentationModel item, PresentationViewHolder holder, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(holder, "$holder");

        Intent intent = new Intent(this$0.context, PresentationNowActivity.class);

        intent.putExtra("presentation", item.getPresentationID());
        intent.putExtra("is_from_details", true);

        // Needed because the stored context is any Context, and starting an activity from a
        // non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this$0.context.startActivity(intent);

        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);

        // Posting to a Handler on the main Looper runs the callback on the UI thread 500 ms after
        // startActivity was issued, using the item and holder captured at click time.
        handler.postDelayed(() -> notifyListener(this$0, holder, item), 500L);

    }

    private static final void notifyListener(PresentationAdapter this$0, PresentationViewHolder holder, PresentationModel item) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(holder, "$holder");

        // Recorded before the listener is called, so a refreshHighlight call made from within the
        // listener already sees this holder.
        this$0.pendingHolder = holder;

        PresentAppLoggedInActivity.PresentationClickListener listener = this$0.listener;

        // A null listener raises UninitializedPropertyAccessException, and the assignment after it
        // is never reached.
        if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listener");
            listener = null;
        }

        listener.onPresentationClick(item);
    }

    /**
     * May return null for a placeholder position.
     */
    public final PresentationModel getPresentationAt(int position) {
        return getItem(position);
    }


    /**
     * Redraws only the last clicked row. It does nothing if no row has been clicked, or if that
     * holder is no longer bound and its position is -1 (NO_POSITION).
     */
    public final void refreshHighlight() {
        Integer adapterPosition = null;

        RecyclerView.ViewHolder viewHolder = this.pendingHolder;

        if (viewHolder != null) {
            // The binding position is used so that notifyItemChanged still targets the right row
            // when this adapter sits inside a ConcatAdapter.
            adapterPosition = viewHolder.getBindingAdapterPosition();
        }

        if (adapterPosition != null && adapterPosition.intValue() != -1) {
            notifyItemChanged(adapterPosition);
        }
    }

    /**
     * Holds the row views; findViewById here has no null check, so a missing id shows up as a
     * NullPointerException at bind time.
     */
    public static final class PresentationViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView idView;
        private TextView dateView;
        private TextView timeView;
        private ConstraintLayout containerView;
        private ConstraintLayout statusBarView;


        public PresentationViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.presentation_title);
            idView = view.findViewById(R.id.presentation_id);
            timeView = view.findViewById(R.id.presentation_time);
            dateView = view.findViewById(R.id.presentation_date);
            containerView = view.findViewById(R.id.cl_presentation_container);
            statusBarView = view.findViewById(R.id.clStatusbar);
        }

        public final ConstraintLayout getStatusBar() {
            return statusBarView;
        }

        public final TextView getDateView() {
            return this.dateView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final TextView getIdView() {
            return this.idView;
        }

        public final ConstraintLayout getContainer() {
            return this.containerView;
        }

        public final TextView getTimeView() {
            return this.timeView;
        }

    }

    private static final class PresentationDiffCallback extends DiffUtil.ItemCallback<PresentationModel> {
        @Override
        public boolean areItemsTheSame(PresentationModel oldItem, PresentationModel newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            // areEqual compares the ids with equals and treats two nulls as equal.
            return Intrinsics.areEqual(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(PresentationModel oldItem, PresentationModel newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");

            // Only these five displayed fields decide a rebind; a change in the glossary id alone,
            // for example, leaves the row as drawn.
            return Intrinsics.areEqual(oldItem.getPresentationID(), newItem.getPresentationID()) &&
                    Intrinsics.areEqual(oldItem.getPresentationName(), newItem.getPresentationName()) &&
                    oldItem.getPStartTime() == newItem.getPStartTime() &&
                    oldItem.getPermanent() == newItem.getPermanent() &&
                    Intrinsics.areEqual(oldItem.getPresentationState(),
                            newItem.getPresentationState());
        }
    }


}
