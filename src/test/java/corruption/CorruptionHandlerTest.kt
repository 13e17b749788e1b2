/*
 * Checks two corruption handlers: the producer handler returns what its lambda builds from the
 * exception, here "fresh: bad file", and the throwing handler rethrows the very exception it was
 * given.
 */
package corruption

import androidx.datastore.core.CorruptionException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test

class CorruptionHandlerTest {
    @Test
    fun producerReplacesTheDataAndThrowingRethrows() = runBlocking {
        val ex = CorruptionException("bad file")
        assertEquals("fresh: bad file", ProducerCorruptionHandler<String> { "fresh: ${it.message}" }.handleCorruption(ex))
        try {
            ThrowingCorruptionHandler<String>().handleCorruption(ex)
            fail()
        } catch (thrown: CorruptionException) {
            assertSame(ex, thrown)
        }
    }
}
