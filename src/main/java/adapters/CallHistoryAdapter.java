/*
 * Binds paged call-history records into list rows, styles each row as incoming or outgoing, and
 * prepares an Intent for the call detail screen. onCreateViewHolder inflates a row and the holder
 * caches its views. onBindViewHolder fills them from getItem and builds a fresh Intent, which the
 * row's click listener finishes in openCallDetail by adding the call id and starting the activity
 * from the stored context. The showDetails flag, fixed at construction, picks one of two modes. In
 * one mode the call initiator is compared with the value stored under the user-email preference
 * key to decide the direction. In the other, any non-blank initiator counts as outgoing and the
 * call id is shown.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.support.AppConfig;
import app.support.DateTimeUtils;
import app.support.PreferencesStore;

import com.welvonor.android.R;
import com.welvonor.android.activities.CallMessagingDetailActivity;
import com.welvonor.android.application.WelvonorApplication;
import com.welvonor.android.database.CallHistoryModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.text.StringsKt;

/**
 * CallHistoryAdapter
 * <p/>
 * This class represents a RecyclerView adapter responsible
 * for binding CallHistoryModel data to a RecyclerView.ViewHolder.
 */
public final class CallHistoryAdapter extends PagedListAdapter<CallHistoryModel, CallHistoryAdapter.CallHistoryViewHolder> {

    /**
     * Context used to start the detail screen; any Context is accepted, which is why the launch
     * adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Fixed at construction. True selects the detail mode (call id shown, direction from a blank
     * or non-blank initiator); false selects the mode that compares the initiator with the stored
     * user email. The flag is also sent to the detail screen under the presenter key.
     */
    private boolean showDetails;
    /**
     * Fetched once in the constructor and read on every bind in the non-detail mode.
     */
    private SharedPreferences preferences;

    /**
     * The diff callback given to the superclass lets a newly submitted paged list be compared row
     * by row instead of redrawing every row.
     */
    public CallHistoryAdapter(Context mContext, boolean showDetails) {
        super(new CallHistoryDiffCallback());
        context = mContext;
        this.showDetails = showDetails;
        preferences = PreferencesStore.INSTANCE.getPreferences();

    }

    /**
     * RecyclerView.Adapter
     *
     * @param holder     The ViewHolder which should be updated to represent the contents of the
     *                   item at the given position in the data set.
     * @param position   The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(CallHistoryViewHolder holder, int position) {
        final CallHistoryModel item = getItem(position);

        // A null item is a paged placeholder that has not loaded yet; the method returns before
        // touching any view or setting a click listener.
        if (item == null) return;

        Long convStartTimeStamp = item.getConvStartTimeStamp();

        // The time is cleared when no start timestamp is stored, so a recycled row does not keep
        // another call's time.
        if (convStartTimeStamp != null) {
            holder.getTimeView().setText(DateTimeUtils.Companion.formatMillisAsDateTime(convStartTimeStamp));
        } else {
            holder.getTimeView().setText("");
        }


        // A new Intent is built on each bind and captured by this row's click listener; the call
        // id is added only when the row is clicked.
        Intent intent = new Intent(context, CallMessagingDetailActivity.class);
        intent.putExtra(new AppConfig().getIsPresentorKey() , showDetails);
        intent.putExtra(new AppConfig().getIdKey(), item.getId());

        if(!this.showDetails){
            PreferencesStore preferencesStore =  PreferencesStore.INSTANCE;
            SharedPreferences prefs = preferences;
            String key = app.support.AppConfig.accessors.getUserEmailKey();
            WelvonorApplication.Companion companion = WelvonorApplication.companion;
            // This text is the default for the preference read, so with no stored email only calls
            // whose initiator equals this resource string count as outgoing.
            String s = companion.getAppContext().getString(R.string.auto_speaker_name);
            KClass kClass = Reflection.getOrCreateKotlinClass(String.class);
            String initiator = null;

            // Typed preference read; only the String branch applies here
            if(Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(String.class))) {
                String initiator2 = prefs.getString(key, s instanceof String ? s : null);
                initiator = initiator2;
            } else if(Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(Integer.TYPE))) {
                Integer initiator3 = prefs.getInt(key, ((Integer)((Object) s instanceof Integer ? (Object) s : null)) != null?((Integer)((Object) s instanceof Integer ? (Object) s : null)).intValue():-1);
                initiator = (String) (Object) initiator3;
            } else if(Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(Boolean.TYPE))) {
                Boolean initiator4 = prefs.getBoolean(key, ((Boolean)((Object) s instanceof Boolean ? (Object) s : null)) != null?((Boolean)((Object) s instanceof Boolean ? (Object) s : null)).booleanValue():false);
                initiator = (String) (Object) initiator4;
            } else if(Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(Float.TYPE))) {
                Float initiator5 = prefs.getFloat(key, ((Float)((Object) s instanceof Float ? (Object) s : null)) != null?((Float)((Object) s instanceof Float ? (Object) s : null)).floatValue():-1.0F);
                initiator = (String) (Object) initiator5;
            } else {
                if(!Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(Long.TYPE))) {
                    throw new UnsupportedOperationException("Not yet implemented");
                }

                Long initiator6 = prefs.getLong(key, ((Long)((Object) s instanceof Long ? (Object) s : null)) != null?((Long)((Object) s instanceof Long ? (Object) s : null)).longValue():-1L);
                initiator = (String) (Object) initiator6;
            }

            // Example: stored value U and initiator U give an outgoing row labeled with the
            // callee; any other initiator gives an incoming row labeled with that initiator.
            if(Intrinsics.areEqual(initiator, item.getCallInitiator())) {
                holder.getContainerView().setBackgroundColor(ContextCompat.getColor(companion.getAppContext(), R.color.colorOverlayWhite));
                holder.getIconView().setImageResource(R.drawable.ic_outgoing_arrow);
                s = item.getCallee();
            }
            else{
                s = item.getCallInitiator();
                holder.getContainerView().setBackgroundColor(ContextCompat.getColor(companion.getAppContext(), R.color.colorReceivedCall));
                holder.getIconView().setImageResource(R.drawable.ic_incoming_arrow);
            }



            // s now holds the other party (the callee for outgoing, the initiator for incoming),
            // and the same text goes to the detail screen under the callee key.
            holder.getNameView().setText(s);
            intent.putExtra(new AppConfig().getCalleeKey(), s);
        }
        else {
            // Detail mode shows the call id view and sends the call id, not a person, as the
            // callee extra.
            holder.getCallIdView().setVisibility(View.VISIBLE);
            holder.getNameView().setText(item.getName());
            String callID = item.getCallID();
            holder.getCallIdView().setText(callID);
            intent.putExtra(new AppConfig().getCalleeKey(), callID);


            String callInitiator = item.getCallInitiator();

            // Here only the presence of an initiator decides the direction: null, empty or
            // whitespace-only is styled incoming, anything else outgoing.
            if(callInitiator == null || StringsKt.isBlank(callInitiator)) {
                holder.getContainerView().setBackgroundColor(ContextCompat.getColor(WelvonorApplication.companion.getAppContext(), R.color.colorReceivedCall));
                holder.getIconView().setImageResource(R.drawable.ic_incoming_arrow);
            } else {
                holder.getContainerView().setBackgroundColor(ContextCompat.getColor(WelvonorApplication.companion.getAppContext(), R.color.colorOverlayWhite));
                holder.getIconView().setImageResource(R.drawable.ic_outgoing_arrow);
            }

        }



        // Setting the listener on every bind replaces the one left by the row's previous item, so
        // a click opens the item bound last.
        holder.getContainerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                openCallDetail(intent, item, CallHistoryAdapter.this, view);
            }
        });

    }

    /**
     * Runs on click with the Intent captured at bind time; checkNotNullParameter throws
     * NullPointerException if the Intent or adapter is null. The same Intent is reused, so each
     * further click overwrites the call id extra with the same value.
     */
    private static final void openCallDetail(Intent intent, CallHistoryModel item, CallHistoryAdapter this$0, View it) {
        Intrinsics.checkNotNullParameter(intent, "$intent");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        intent.putExtra(new AppConfig().getCallIdKey(), item.getCallID());
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = this$0.context;
        context.startActivity(intent);
    }

    /**
     * RecyclerView.Adapter
     *
     * @param parent     The ViewGroup into which the new View will be added after it is bound to
     *                   an adapter position.
     * @param viewType   The view type of the new View.
     *
     * @return CallHistoryViewHolder
     */
    @Override
    public CallHistoryAdapter.CallHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = WelvonorApplication.companion.getAppContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so its layout params apply.
        View view = inflater.inflate(R.layout.call_history_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        return new CallHistoryViewHolder(view);
    }

    /**
     * Returns null for a position whose page has not loaded yet, so callers must check; the
     * position must lie within the current list size.
     */
    public final CallHistoryModel getCallAt(int position) {
        return getItem(position);
    }

    private static final class CallHistoryDiffCallback extends DiffUtil.ItemCallback<CallHistoryModel> {
        @Override
        public boolean areItemsTheSame(CallHistoryModel oldItem, CallHistoryModel newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            // Two models are the same row when their ids compare equal with ==; only then is
            // areContentsTheSame consulted.
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(CallHistoryModel oldItem, CallHistoryModel newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            // Content equality is delegated to CallHistoryModel.equals, so that method decides
            // which field changes cause a rebind.
            return oldItem.equals(newItem);
        }
    }




    /**
     * Holds the row's views, looked up once at creation so binding does no view searches.
     */
    public static final class CallHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView timeView;
        private TextView callIdView;
        private ImageView iconView;
        private final ConstraintLayout containerView;

        public CallHistoryViewHolder(View view) {
            super(view);

            View findViewById = view.findViewById(R.id.call_user);

            // checkNotNullExpressionValue throws if the layout lacks this id, so a layout mismatch
            // fails when the holder is created rather than at bind time.
            Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
            this.nameView = (TextView) findViewById;

            View findViewById2 = view.findViewById(R.id.call_time);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
            this.timeView = (TextView) findViewById2;

            View findViewBycallId = view.findViewById(R.id.call_id);
            Intrinsics.checkNotNullExpressionValue(findViewBycallId, "findViewById(...)");
            this.callIdView = (TextView) findViewBycallId;


            View findViewById3 = view.findViewById(R.id.call_icon);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
            this.iconView = (ImageView) findViewById3;

            View findViewById4 = view.findViewById(R.id.call_container);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
            this.containerView = (ConstraintLayout) findViewById4;




        }

        public final TextView getCallIdView() {
            return callIdView;
        }

        public final ImageView getIconView() {
            return iconView;
        }

        public final ConstraintLayout getContainerView() {
            return containerView;
        }

        public final TextView getNameView() {
            return nameView;
        }


        public final TextView getTimeView() {
            return timeView;
        }

    }
}
