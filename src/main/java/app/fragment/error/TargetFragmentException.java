/*
 * Reports an attempt to get a fragment's target fragment, building the message from the fragment
 * alone.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public final class TargetFragmentException extends FragmentStateException {
    public TargetFragmentException(Fragment fragment) {
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
    }
}
