package savedstate;

import android.view.View;

/**
 * Convenience class for attaching saved state registry owners to views.
 */

public final class ViewTreeSavedStateRegistryOwner {

    /**
     * Sets the {@link SavedStateRegistryOwner} associated with the given {@link View}.
     *
     * @param view  the <code>View</code> to tag
     * @param savedStateRegistryOwner the <code>SavedStateRegistryOwner</code> to be associated with
     *                              the <code>view</code>
     */
    public static final void set(View view,
            SavedStateRegistryOwner savedStateRegistryOwner) {
        // Uses a resource-id key, so the view's plain tag is left alone; a null owner replaces any
        // earlier one with null.
        view.setTag(ViewTagIds.savedStateTagId, savedStateRegistryOwner);
    }
}
