package savedstate;

import android.os.Bundle;

import androidx.savedstate.Recreator;

/**
 * Controls the {@link androidx.savedstate.a_2} of a {@link SavedStateRegistryOwner}.
 */
public final class SavedStateRegistryController {
    private final androidx.savedstate.a_2 savedStateRegistry;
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
        savedStateRegistry = new androidx.savedstate.a_2();
    }

    /**
     * Returns the {@link androidx.savedstate.a_2} instance, which stays the same for the whole
     * lifetime of this controller.
     *
     * @return {@link androidx.savedstate.a_2}
     */
    public final androidx.savedstate.a_2 getSavedStateRegistry() {
        return savedStateRegistry;
    }

    /**
     * Adds a {@link Recreator} to the owner's lifecycle and attaches the registry to it.
     * Only allowed while the lifecycle is still INITIALIZED.
     */
    
    public final void performAttach() {

        androidx.lifecycle.g_2 lifecycle = owner.a();
        // Checked before anything is added, so a late call throws without changing the lifecycle
        // or the registry.
        if (lifecycle.b() != androidx.lifecycle.g_2.b_2.INITIALIZED) {
            throw new IllegalStateException(
                    "Restarter must be created only during owner's initialization stage");
        }
        lifecycle.a(new Recreator(owner));
        savedStateRegistry.e(lifecycle);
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
        androidx.lifecycle.g_2 lifecycle = owner.a();
        // States before STARTED are accepted; STARTED or any later state throws.
        if (lifecycle.b().isAtLeast(androidx.lifecycle.g_2.b_2.STARTED)) {
            throw new IllegalStateException(
                    "performRestore cannot be called when owner is " + lifecycle.b());
        }
        savedStateRegistry.f(bundle);
    }

    /**
     * Saves the registry's state into the given bundle.
     *
     * @param outBundle An Bundle to save state
     *
     */
    public final void performSave(Bundle outBundle) {
        savedStateRegistry.g(outBundle);
    }
}
