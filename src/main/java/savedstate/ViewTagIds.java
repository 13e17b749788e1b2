package savedstate;

import com.welvonor.android.R;

/**
 * Resource ids used as view tags.
 */
public final class ViewTagIds {

    /**
     * Key under which ViewTreeSavedStateRegistryOwner.set stores the owner on a view.
     */
    public static final int savedStateTagId = androidx.savedstate.R.id.view_tree_saved_state_registry_owner;
}
