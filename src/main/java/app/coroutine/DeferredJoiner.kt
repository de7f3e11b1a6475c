package app.coroutine

import kotlinx.coroutines.Deferred

/** Waits for each deferred in turn; the first failure is thrown. */
class DeferredJoiner<T>(private val deferreds: Array<Deferred<T>>) {
    suspend fun await(): List<T> = deferreds.map { it.await() }
}
