// Stand-in for the host app runtime (io.dcloud.uts): not the real runtime. Promises and errors.
package io.dcloud.uts

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

open class UTSError(message: String = "") : Exception(message)

/** What every module's fail result carries. */
interface IUniError {
    val errSubject: String
    val errCode: Number
    val errMsg: String
}

open class UniError(
    override var errSubject: String,
    override var errCode: Number,
    override var errMsg: String
) : UTSError(errMsg), IUniError {
    override var cause: Throwable? = null
}

class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    private var settled = false
    private var value: T? = null
    private var reason: Any? = null
    private var rejected = false
    private val waiting = ArrayList<() -> Unit>()

    init {
        try {
            executor({ settle(false, it, null) }, { settle(true, null, it) })
        } catch (e: Throwable) {
            settle(true, null, e)
        }
    }

    @Synchronized
    private fun settle(isRejected: Boolean, result: T?, error: Any?) {
        if (settled) return
        settled = true
        rejected = isRejected
        value = result
        reason = error
        waiting.forEach { it() }
        waiting.clear()
    }

    @Synchronized
    internal fun whenSettled(action: (rejected: Boolean, value: T?, reason: Any?) -> Unit) {
        if (settled) action(rejected, value, reason) else waiting.add { action(rejected, value, reason) }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> UTSPromise<T>.toDeferred(): Deferred<T> {
    val deferred = CompletableDeferred<T>()
    whenSettled { rejected, value, reason ->
        if (!rejected) deferred.complete(value as T)
        else deferred.completeExceptionally(reason as? Throwable ?: UTSError(reason.toString()))
    }
    return deferred
}
