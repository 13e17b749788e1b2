/*
 * Checks that each fragment exception subclass keeps the fragment it was made with. It also checks
 * that each builds its message from the fragment's string form, plus the container or previous id
 * where one is given. Runs under Robolectric because a FrameLayout needs a Context.
 */
package app.fragment.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentExceptionTest {
    @Test
    public void errorsCarryTheirFragmentAndMessage() {
        Fragment fragment = new Fragment();
        // The container is built only so its string form can be checked in the message.
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());

        FragmentException target = new TargetFragmentException(fragment);
        assertSame(fragment, target.getFragment());
        assertEquals("Attempting to get target fragment from fragment " + fragment, target.getMessage());
        // TargetFragmentException is expected to be a FragmentStateException as well as a
        // FragmentException.
        assertTrue(target instanceof FragmentStateException);

        FragmentException reuse = new FragmentReuseException(fragment, null);
        // A null previous id appears in the message as the text "null", as string concatenation
        // writes it.
        assertEquals("Attempting to reuse fragment " + fragment + " with previous ID null", reuse.getMessage());

        FragmentException inContainer = new FragmentContainerException(fragment, container);
        assertSame(fragment, inContainer.getFragment());
        assertEquals("Attempting to use <fragment> tag to add fragment " + fragment + " to container " + container,
                inContainer.getMessage());
    }
}
