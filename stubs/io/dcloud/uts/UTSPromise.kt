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

/** Settled once, by the first resolve or reject; a throwing executor rejects it. */
class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    internal val result = CompletableDeferred<T>()

    init {
        try {
            executor({ result.complete(it) }, { reject(it) })
        } catch (e: Throwable) {
            reject(e)
        }
    }

    private fun reject(reason: Any?) {
        result.completeExceptionally(reason as? Throwable ?: UTSError(reason.toString()))
    }
}

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = result
