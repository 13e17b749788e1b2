/*
 * Signals an attempt to reuse a fragment, naming it and its previous ID in the message and keeping
 * that ID.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public final class FragmentReuseException extends FragmentException {
    private final String previousId;

    public FragmentReuseException(Fragment fragment, String previousFragmentId) {
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId);
        this.previousId = previousFragmentId;
    }
}
