package savedstate;

import androidx.lifecycle.m_2;

/**
 * An interface marks a component that has a {@link androidx.savedstate.a_2}.
 */

public interface SavedStateRegistryOwner extends m_2 {

    /**
     * @return {@link androidx.savedstate.a_2}
     */
    androidx.savedstate.a_2 getSavedStateRegistry();
}
