/*
 * Awaits a collection of deferreds together, handing the array to DeferredJoiner.
 */
package app.coroutine

import kotlinx.coroutines.Deferred

suspend fun <T> Collection<Deferred<T>>.awaitAll(): List<T> {
    if (this.isEmpty()) return emptyList() // fast-path for empty collection
    return DeferredJoiner(this.toTypedArray()).await()
}
