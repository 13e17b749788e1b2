/*
 * Checks the main-thread helpers. The dispatcher must post work to the main Looper rather than run
 * it inline, and createHandler must mark messages asynchronous only when asked to.
 */
package app.threading

import android.app.Application
import android.os.Looper
import android.os.Message
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainThreadHelperTest {
    @Test
    fun dispatcherRunsOnTheMainLooper() {
        // The dispatcher is nullable, and this test expects it to exist under Robolectric.
        val main = dispatcher!!
        var ranOn: Looper? = null
        main.dispatch(EmptyCoroutineContext, Runnable { ranOn = Looper.myLooper() })
        // ranOn is still null here, showing dispatch queued the runnable instead of running it at
        // once. It runs only when idle() drains the main looper.
        assertTrue(ranOn == null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ranOn == Looper.getMainLooper())
        assertTrue(sentAsync(true))
        assertFalse(sentAsync(false))
    }

    /**
     * Sends one message through a handler made with the given flag and reports whether the message
     * came out marked asynchronous.
     */
    private fun sentAsync(async: Boolean): Boolean {
        val handler = createHandler(Looper.getMainLooper(), async)
        val message = Message.obtain(handler)
        handler.sendMessage(message)
        return message.isAsynchronous
    }
}
