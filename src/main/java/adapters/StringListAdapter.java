/*
 * Shows a list of strings as tappable rows and reports each tap to the caller's two-argument
 * function, passing the string and its position. Rows are inflated with the context given at
 * construction, and each bind sets the label and a click listener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvonor.android.R;

import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public final class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {

    private final List<String> items;
    private final Context context;
    private final Function2<String, Integer, Unit> listener;

    @SuppressWarnings("unchecked")
    public StringListAdapter(List<String> items, Context context, Function2<? super String, ? super Integer, Unit> listener) {
        super();
        this.items = items;
        this.context = context;
        // The unchecked cast only narrows the wildcards to the exact types the function is called
        // with, a String and an Integer.
        this.listener = (Function2<String, Integer, Unit>) listener;
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        return new StringViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        holder.getLabel().setText(items.get(position));

        // The position captured here is the one at bind time; the click looks the string up again
        // by that position.
        holder.getContainer().setOnClickListener(v -> onItemClick(StringListAdapter.this, position, v));
    }

    private static final void onItemClick(StringListAdapter this$0, int position, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The int position is boxed to Integer for the Function2 call, and the function's return
        // value is ignored.
        this$0.listener.invoke(this$0.items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class StringViewHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private LinearLayout container;

        public StringViewHolder(View view) {
            super(view);
            container  = view.findViewById(R.id.container);
            label  = view.findViewById(R.id.label);
        }

        public final TextView getLabel() {
            return label;
        }

        public final LinearLayout getContainer() {
            return container;
        }
    }
}
