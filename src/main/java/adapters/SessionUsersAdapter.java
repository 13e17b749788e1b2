/*
 * Lists session users as rows that show the name and upper-cased initials on a tinted background.
 * The tint comes from the presenterIds map when the user's speaker id has an entry there.
 * Otherwise it comes from the shared accent color list, chosen by row position. updateData swaps
 * the list and the map together and redraws every row.
 */
package adapters;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.AppConfig;
import app.support.InitialsUtils;

import com.welvonor.android.R;
import com.welvonor.android.apiResponses.SessionUser;
import com.welvonor.android.application.WelvonorApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * SessionUsersAdapter
 * <p/>
 * This class represents a RecyclerView.Adapter responsible
 * for binding SessionUser data to a RecyclerView.ViewHolder.
 */
public final class SessionUsersAdapter extends RecyclerView.Adapter<SessionUsersAdapter.SessionUserViewHolder> {

    private List<? extends SessionUser> users;
    /**
     * Maps a speaker id to a color string for Color.parseColor; an entry here takes precedence
     * over the position-based accent color.
     */
    private HashMap<String,String> presenterIds;


    public SessionUsersAdapter(List<? extends SessionUser> usersList, HashMap<String,String> presenterIdList) {
        super();
        users = usersList;
        presenterIds = presenterIdList;
    }

    @Override
    public SessionUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(WelvonorApplication.companion.getAppContext())
                .inflate(R.layout.session_row_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        return new SessionUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SessionUserViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        SessionUser user = users.get(position);
        holder.getNameView().setText(user.getName());

        int colorId = position;
        AppConfig.Accessors accessors = AppConfig.accessors;

        // Cycle through the accent colors when there are more users than colors
        if (colorId >= accessors.getAccentColors().size()) {
            // Example: with 5 accent colors, position 7 uses color 7 % 5 = 2. The accent list must
            // not be empty, since a size of 0 makes this modulo throw ArithmeticException.
            colorId = position % accessors.getAccentColors().size();
        }

        TextView InitialsView = holder.getInitialsView();

        InitialsUtils.Companion companion = InitialsUtils.Companion;
        String initials = companion.computeInitials(user.getName(), "");
        Locale locale = Locale.getDefault();

        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");

        // Upper-casing follows the case rules of the device's default locale.
        String upperCase = initials.toUpperCase(locale);

        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        InitialsView.setText(upperCase);

        String color = null;



        // An empty speaker id skips the map lookup; getSpeakerId must not return null here.
        if (user.getSpeakerId().length() > 0) {
            String colorFromMap = presenterIds.get(user.getSpeakerId());
            color = colorFromMap;
        }

        // Covers both an empty speaker id and a speaker id with no entry in the map.
        if (color == null) {
            color = accessors.getAccentColors().get(colorId);
        }

        Drawable background = holder.getInitialsView().getBackground();
        Intrinsics.checkNotNullExpressionValue(background, "getBackground(...)");
        tintBackground(background, color);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot parse. BlendMode.SRC_IN
     * keeps the drawable's shape and paints it in the given color. BlendModeColorFilter needs API
     * level 29 or later.
     */
    private final void tintBackground(Drawable background, String colorId) {
        Object object = background;
        int color = Color.parseColor(colorId);

        Object filter = new BlendModeColorFilter(color, BlendMode.SRC_IN);

        ((Drawable) object).setColorFilter((ColorFilter) filter);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public final void updateData(List<? extends SessionUser> usersList, HashMap<String, String> presenterIdList) {
        Intrinsics.checkNotNullParameter(usersList, "usersList");
        Intrinsics.checkNotNullParameter(presenterIdList, "presenterIdList");
        this.users = usersList;
        this.presenterIds = presenterIdList;

        // notifyDataSetChanged rebinds every row, since the swap gives no per-item change
        // information.
        notifyDataSetChanged();
    }

    public static final class SessionUserViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView initialsView;

        public SessionUserViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.user_name);
            initialsView = view.findViewById(R.id.user_initials);
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final TextView getInitialsView() {
            return initialsView;
        }
    }
}
