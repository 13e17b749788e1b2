/*
 * Tests the starters in CoroutineStartersKt with a dispatcher that only queues its blocks, so a
 * test can see that nothing ran before it runs the queued block by hand. Each start gets a
 * completion continuation that stores the coroutine's Result in outcome, which the assertions
 * read.
 */
package coroutines.start

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class CoroutineStartersTest {
    private val queue = ArrayDeque<Runnable>()
    private val queued = object : CoroutineDispatcher() {
        override fun dispatch(context: CoroutineContext, block: Runnable) { queue.add(block) }
    }
    private var outcome: Result<Any?>? = null
    private fun completion(context: CoroutineContext) = Continuation<Any?>(context) { outcome = it }

    /**
     * A suspend lambda is, on the JVM, a function that takes its continuation, so it is cast to
     * the Function1 shape the starter takes.
     */
    @Suppress("UNCHECKED_CAST")
    private fun start(block: suspend () -> Any?, context: CoroutineContext) =
        CoroutineStartersKt.createAndStartCoroutine(block as Function1<Continuation<Any?>, Any?>, completion(context))

    @Test
    fun startsThroughTheDispatcher() {
        start({ 42 }, queued)
        // Still null: dispatch only queued the block, so the start went through the dispatcher and
        // did not run inline.
        assertEquals(null, outcome)
        queue.removeFirst().run()
        assertEquals(42, outcome!!.getOrThrow())

        @Suppress("UNCHECKED_CAST")
        val withReceiver = { r: String, _: Continuation<Any?> -> r.length } as Function2<String, Continuation<Any?>, Any?>
        CoroutineStartersKt.startCoroutineWithReceiver(withReceiver, "four", completion(queued), null)
        queue.removeFirst().run()
        assertEquals(4, outcome!!.getOrThrow())

        val created = (suspend { "made" }).createCoroutineUnintercepted(completion(queued))
        CoroutineStartersKt.startCoroutineCancellable(created, completion(EmptyCoroutineContext))
        queue.removeFirst().run()
        assertEquals("made", outcome!!.getOrThrow())
    }

    @Test
    fun aCancelledJobNeverRunsTheBlock() {
        var ran = false
        // The context's Job is already cancelled. The block is still dispatched, but running it
        // leaves ran false and fails the completion with a CancellationException.
        start({ ran = true }, Job().apply { cancel() } + queued)
        queue.removeFirst().run()
        assertFalse(ran)
        assertTrue(outcome!!.exceptionOrNull() is kotlinx.coroutines.CancellationException)
    }

    @Test
    fun aFailingDispatcherFailsTheCompletionAndThrows() {
        val boom = IllegalStateException("no thread")
        val broken = object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = throw boom
        }
        try {
            start({ 1 }, broken)
            fail()
        } catch (e: IllegalStateException) {
            assertSame(boom, e)
        }
        assertSame(boom, outcome!!.exceptionOrNull())
    }
}
