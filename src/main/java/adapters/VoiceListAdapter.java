/*
 * Presents a list of voice names as single-choice rows with radio buttons and reports the chosen
 * row to a listener. Selection lives in two fields: the selected index and the RadioButton
 * currently checked. Binding and clicks both update them, so at most one visible button stays
 * checked while rows are recycled. Tapping either the radio button or anywhere on the row goes
 * through the same selection path.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welvonor.android.R;

import java.util.ArrayList;
import java.util.List;

public final class VoiceListAdapter extends RecyclerView.Adapter<VoiceListAdapter.VoiceViewHolder> {
    private final Context context;
    private List<String> items;
    /**
     * Defaults to 0, so the first row binds as checked until setSelectedPosition or a click
     * changes it.
     */
    private int selectedPosition;
    private VoiceListener voiceListener;
    /**
     * Holds the RadioButton last checked. Because holders are recycled, it may now belong to a row
     * showing a different position, which is why it is unchecked before another button is checked.
     */
    private RadioButton checkedButton;

    // Listener interface for communicating the selected item
    public interface VoiceListener {
        void onVoiceSelected(int position, String itemName);
    }

    // Constructor
    public VoiceListAdapter(List<String> items, Context context) {
        this.context = context;
        this.items = new ArrayList();
        this.items = items;
    }

    @NonNull
    @Override
    public VoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.voice_list_item, parent, false);
        return new VoiceViewHolder(view);
    }

    public final void setVoiceListener(VoiceListener voiceListener) {
        this.voiceListener = voiceListener;
    }

    /**
     * Only stores the index without notifying, so the change appears when rows are next bound.
     */
    public final void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(VoiceViewHolder holder, final int position) {
        // The click lambdas set up below capture the position given at bind time.
        holder.getTitleView().setText(String.valueOf(items != null ? (String) items.get(position) : null));

        // Set up the click listener for the RadioButton
        holder.getRadioButton().setOnClickListener(view -> selectItem(holder, position));
        // Set up the click listener for the rowLayout
        holder.getRowLayout().setOnClickListener(view -> selectItem(holder, position));

        // The else branch clears buttons reused from a previously selected row; without it, a
        // recycled holder could show a second checked row.
        if(position == selectedPosition){
            CompoundButton previous = checkedButton;
            if (previous != null) {
                previous.setChecked(false);
            }
            holder.getRadioButton().setChecked(true);
            checkedButton = holder.getRadioButton();
        } else {
            holder.getRadioButton().setChecked(false);
        }
    }

    // Common click handling method
    private void selectItem(VoiceViewHolder holder, int position) {
        // Deselect the previously selected item
        CompoundButton previous = checkedButton;
        if (previous != null) {
            previous.setChecked(false);
        }

        // Set the current RadioButton as checked
        holder.getRadioButton().setChecked(true);
        // Clicks update both checkedButton and selectedPosition.
        checkedButton = holder.getRadioButton();
        selectedPosition = position;

        // Notify the listener about the selection change
        VoiceListener voiceListener = this.voiceListener;

        List<String> list = this.items;
        // The listener is invoked directly, so setVoiceListener must be called before any row is
        // clicked. It receives the position and the item text, for example (2, items.get(2)).
        voiceListener.onVoiceSelected(position, String.valueOf(list != null ? (String) list.get(position) : null));
    }

    @Override
    public int getItemCount() {
        List<String> list = this.items;
        return list != null ? list.size() : 0;
    }


    // Static class representing the ViewHolder for each item
    public static final class VoiceViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RadioButton radioButton;
        private final ConstraintLayout rowLayout;

        public VoiceViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.title_text_view);
            this.radioButton = view.findViewById(R.id.radio_button);
            this.rowLayout = view.findViewById(R.id.row_layout);


        }

        public final ConstraintLayout getRowLayout() {
            return rowLayout;
        }

        public final RadioButton getRadioButton() {
            return radioButton;
        }

        public final TextView getTitleView() {
            return titleView;
        }
    }


}
