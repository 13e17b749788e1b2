/*
 * Builds a coroutine dispatcher on the main looper from an asynchronous Handler, whose messages
 * are not held back by the looper's sync barriers.
 */
package app.threading

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.android.HandlerDispatcher

fun createHandler(looper: Looper, async: Boolean): Handler {
    return if (async) {
        Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
    } else {
        Handler(looper)
    }
}

@Volatile
private var choreographer: Choreographer? = null

/**
 * Handler.createAsync is looked up by reflection; if it is missing or fails, runCatching leaves
 * dispatcher null.
 */
@JvmField
val dispatcher: HandlerDispatcher? = kotlin.runCatching {
    (
        createHandler(Looper.getMainLooper(), true)
    ).asCoroutineDispatcher()
}.getOrNull()
