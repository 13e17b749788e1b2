package savedstate;


/**
 * An interface marks a component that has a {@link androidx.savedstate.a_2}.
 */

public interface SavedStateRegistryOwner extends androidx.savedstate.SavedStateRegistryOwner {

    /**
     * @return {@link androidx.savedstate.a_2}
     */
    androidx.savedstate.SavedStateRegistry getSavedStateRegistry();
}
