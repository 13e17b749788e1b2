/*
 * Shows one block per session: a title, then either a nested list of its users or an empty-state
 * message. Each bind builds a fresh SessionUsersAdapter from the section's users and the shared
 * presenter-id map, so the nested list reflects whatever data the outer adapter currently holds.
 * updateSections swaps both the section list and the map and redraws every block.
 */
package adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvonor.android.R;
import com.welvonor.android.application.WelvonorApplication;

import java.util.HashMap;
import java.util.List;

import kotlin.text.StringsKt;

public final class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> {
    private List<UserSession> sections;
    private SessionUsersAdapter adapter;
    private HashMap<String, String> presenterIds;

    public SectionAdapter(List<UserSession> sectionList, HashMap<String, String> presenterIdList) {
        sections = sectionList;
        presenterIds = presenterIdList;
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation uses the application instance rather than the parent's context, and
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(WelvonorApplication.instance)
                .inflate(R.layout.session_section_layout, parent, false);
        
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        UserSession section = sections.get(position);
        holder.getTitleView().setText(section.getSessionId());

        // Empty sections pick a message by title. The presenters string is checked first, then any
        // title without "(" gets the attendee text. A title containing "(" hides both the message
        // and the list, so a title like "A (B)" with no users shows only the title.
        if (section.getUsers().isEmpty()) {
            holder.getEmptyView().setVisibility(View.VISIBLE);
            if (section.getSessionId().equals(WelvonorApplication.instance.getString(R.string.presenters))){
                holder.getEmptyView().setText("No presenters have joined yet");
            }
            else if(!section.getSessionId().contains("(")){
                holder.getEmptyView().setText("No attendees have joined yet");
            }
            else{
                holder.getEmptyView().setVisibility(View.GONE);
            }
            holder.getAttendeeList().setVisibility(View.GONE);
        } else {
            holder.getAttendeeList().setVisibility(View.VISIBLE);
            holder.getEmptyView().setVisibility(View.GONE);
            // The presenter-id map is passed into each nested adapter, so it must be set before
            // binding; updateData is then called with the same users and map.
            adapter = new SessionUsersAdapter(section.getUsers(), presenterIds);
            holder.getAttendeeList().setAdapter(adapter);
            adapter.updateData(section.getUsers(), presenterIds);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void updateSections(List<UserSession> list, HashMap<String, String> presenterIdList) {
        // Stores the given references directly and redraws all rows, since no per-item difference
        // is computed.
        sections = list;
        presenterIds = presenterIdList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    public static final class SectionViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final RecyclerView attendeeList;
        private final TextView emptyView;
        
        public SectionViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.titleTextView);
            attendeeList = view.findViewById(R.id.sessionUsersRecyclerView);
            emptyView = view.findViewById(R.id.emptyTextView);
        }
        
        public final TextView getTitleView() {
            return titleView;
        }

        public final RecyclerView getAttendeeList() {
            return attendeeList;
        }

        public final TextView getEmptyView() {
            return emptyView;
        }
    }
}
