/*
 * Binds a list of Contacts to two-line platform rows, name on the first line and email on the
 * second, and opens CallerActivity with the tapped row's Contacts object as an extra. setItems and
 * updateItems both replace the held list and redraw every row. onBindViewHolder reads from
 * whichever list is current, so that list must not change size unless one of them is called.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.AppConfig;

import com.welvonor.android.activities.CallerActivity;
import com.welvonor.android.database.Contacts;

import java.util.List;

import net.openid.appauth.AuthorizationService;

/**
 * Rows of the contacts screen (name over email). Tapping a row calls that contact.
 */
public final class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

    /**
     * Used both to inflate rows and to start CallerActivity from a tap.
     */
    private final Context context;
    /**
     * The list is kept as given, not copied, so the screen can swap in filtered lists and back.
     */
    private List<Contacts> items;

    public ContactsAdapter(Context context, List<Contacts> items, AuthorizationService authService) {
        this.context = context;
        this.items = items;
    }

    /**
     * notifyDataSetChanged redraws all rows because no per-item difference is worked out; a null
     * list would make getItemCount throw.
     */
    public void setItems(List<Contacts> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void updateItems(List<Contacts> items) {
        setItems(items);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row's layout params apply.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contacts contact = items.get(position);
        holder.name.setText(contact.getName());
        holder.email.setText(contact.getEmail());
        // CallerActivity reads the contact back from this extra.
        holder.itemView.setOnClickListener(v -> {
            // A new listener is set on every bind, so a recycled holder launches the contact at
            // its current position, not an earlier one.
            Intent intent = new Intent(context, CallerActivity.class);
            intent.putExtra(new AppConfig().getCallContactModelKey(), contact);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final TextView email;

        public ContactViewHolder(View view) {
            super(view);
            // text1 and text2 are the two TextViews of simple_list_item_2.
            name = view.findViewById(android.R.id.text1);
            email = view.findViewById(android.R.id.text2);
        }
    }
}
