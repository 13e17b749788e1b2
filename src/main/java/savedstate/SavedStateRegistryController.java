package savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

/**
 * Controls the {@link androidx.savedstate.a_2} of a {@link SavedStateRegistryOwner}.
 */
public final class SavedStateRegistryController {
    private final androidx.savedstate.SavedStateRegistry savedStateRegistry;
    private final androidx.savedstate.SavedStateRegistryController delegate;
    private final SavedStateRegistryOwner owner;
    /**
     * Set once performAttach succeeds, so performRestore attaches only when that has not happened
     * yet.
     */
    private boolean restored;

    public static final Companion companion = new Companion();


    public static final class Companion {
        private Companion() {
        }

        public final SavedStateRegistryController create(SavedStateRegistryOwner owner) {
            return new SavedStateRegistryController(owner);
        }
    }

    public static final SavedStateRegistryController create(SavedStateRegistryOwner owner) {
        return companion.create(owner);
    }

    private SavedStateRegistryController(SavedStateRegistryOwner owner) {
        this.owner = owner;
        savedStateRegistry = (delegate = androidx.savedstate.SavedStateRegistryController.create(owner)).getSavedStateRegistry();
    }

    /**
     * Returns the {@link androidx.savedstate.a_2} instance, which stays the same for the whole
     * lifetime of this controller.
     *
     * @return {@link androidx.savedstate.a_2}
     */
    public final androidx.savedstate.SavedStateRegistry getSavedStateRegistry() {
        return savedStateRegistry;
    }

    /**
     * Checks the owner is still INITIALIZED; savedstate 1.1.0 adds the Recreator and attaches in performRestore.
     * Only allowed while the lifecycle is still INITIALIZED.
     */
    
    public final void performAttach() {

        Lifecycle lifecycle = owner.getLifecycle();
        // Checked before anything is added, so a late call throws without changing the lifecycle
        // or the registry.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException(
                    "Restarter must be created only during owner's initialization stage");
        }
        restored = true;
    }

    /**
     * Restores the registry from the given bundle, attaching first if needed.
     * Fails once the owner's lifecycle has reached STARTED.
     *
     * @param bundle the bundle to restore from
     *
     */
    public final void performRestore(Bundle bundle) {

        // Attaching here also applies the INITIALIZED rule, so a first restore after
        // initialization throws.
        if (!restored) {
            performAttach();
        }
        Lifecycle lifecycle = owner.getLifecycle();
        // STARTED or any later state throws here; savedstate 1.1.0's performRestore also needs INITIALIZED.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException(
                    "performRestore cannot be called when owner is " + lifecycle.getCurrentState());
        }
        delegate.performRestore(bundle);
    }

    /**
     * Saves the registry's state into the given bundle.
     *
     * @param outBundle An Bundle to save state
     *
     */
    public final void performSave(Bundle outBundle) {
        delegate.performSave(outBundle);
    }
}
