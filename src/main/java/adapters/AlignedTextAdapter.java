/*
 * Binds a list of strings to single-line text rows for a spinner-style list. The closed view is
 * left- or right-aligned depending on the constructor flag and truncated to one line with a
 * trailing ellipsis, while drop-down rows are always left-aligned.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welvonor.android.R;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AlignedTextAdapter extends ArrayAdapter<String> {
    private final boolean alignStart;

    public AlignedTextAdapter(Context context, List<String> itemNames, boolean alignStart) {
        super(context, R.layout.layout_list_item, itemNames);
        this.alignStart = alignStart;
    }

    /**
     * When bit 4 of the mask is set, the boolean is replaced by false; for example, mask 4 with z
     * true still yields alignStart false.
     */
    public AlignedTextAdapter(Context context, List list, boolean z, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, list, (i & 4) != 0 ? false : z);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuses getView so drop-down rows come from the same item layout, and the cast assumes
        // that layout's root is a TextView.
        View dropDownView = super.getView(position, convertView, parent);
        ((TextView) dropDownView).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        return dropDownView;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (alignStart) {
            ((TextView) view).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            ((TextView) view).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
        ((TextView) view).setMaxLines(1);
        ((TextView) view).setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }
}
