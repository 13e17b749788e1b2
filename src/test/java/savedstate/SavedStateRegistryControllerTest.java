/*
 * Exercises SavedStateRegistryController through a small owner whose lifecycle is a
 * LifecycleRegistry the test moves by hand. A provider's bundle saved from one owner is restored
 * into a fresh second one and read back by key. Attaching or restoring once the lifecycle is
 * STARTED must throw IllegalStateException, and setting a view's owner must store it under the tag
 * that androidx's ViewTreeSavedStateRegistryOwner.get reads.
 */
package savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SavedStateRegistryControllerTest {
    static final class Owner implements SavedStateRegistryOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        final SavedStateRegistryController controller = SavedStateRegistryController.create(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public SavedStateRegistry getSavedStateRegistry() {
            return controller.getSavedStateRegistry();
        }
    }

    @Test
    public void savedStateComesBackOnRestore() {
        Owner first = new Owner();
        // Restores with no saved state while the lifecycle is still initial; the second test shows
        // that doing this after STARTED throws.
        first.controller.performRestore(null);
        first.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        first.getSavedStateRegistry().registerSavedStateProvider("draft", () -> {
            Bundle b = new Bundle();
            b.putString("text", "hello");
            return b;
        });
        Bundle out = new Bundle();
        first.controller.performSave(out);

        Owner second = new Owner();
        // Attach and restore both run while this owner's lifecycle is still INITIALIZED, before
        // anything moves it on.
        second.controller.performAttach();
        second.controller.performRestore(out);
        assertEquals("hello", second.getSavedStateRegistry().consumeRestoredStateForKey("draft").getString("text"));
    }

    @Test
    public void restoreAndAttachNeedAFreshOwner() {
        Owner started = new Owner();
        started.lifecycle.setCurrentState(Lifecycle.State.STARTED);
        assertThrows(IllegalStateException.class, () -> started.controller.performAttach());
        assertThrows(IllegalStateException.class, () -> started.controller.performRestore(new Bundle()));
    }

    @Test
    public void viewTreeTagHoldsTheOwner() {
        Owner owner = new Owner();
        View view = new View(RuntimeEnvironment.getApplication());
        ViewTreeSavedStateRegistryOwner.set(view, owner);
        assertSame(owner, view.getTag(ViewTagIds.savedStateTagId));
        // Reading through androidx's getter shows that the tag id used by set is the one the
        // library reads.
        assertSame(owner, androidx.savedstate.ViewTreeSavedStateRegistryOwner.get(view));
    }
}
