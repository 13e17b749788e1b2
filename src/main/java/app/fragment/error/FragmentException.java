package app.fragment.error;

import androidx.fragment.app.Fragment;

/**
 * Base exception for a misuse of a fragment; keeps the fragment involved.
 */
public abstract class FragmentException extends RuntimeException {
    private final Fragment fragment;

    public FragmentException(Fragment fragment, String message) {
        // The fragment is stored as given, with no null check, and getFragment returns it
        // unchanged.
        super(message);
        this.fragment = fragment;
    }

    public final Fragment getFragment() {
        return this.fragment;
    }
}
