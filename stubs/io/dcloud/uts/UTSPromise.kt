// Stand-in for the host app runtime (io.dcloud.uts): not the real runtime. Promises and errors.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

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

    /** Once fulfilled, runs onFulfilled with the value as a later task on the main Looper, as a script's then does. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun then(onFulfilled: (T) -> Unit) {
        result.invokeOnCompletion { if (it == null) Handler(Looper.getMainLooper()).post { onFulfilled(result.getCompleted()) } }
    }

    private fun reject(reason: Any?) {
        result.completeExceptionally(reason as? Throwable ?: UTSError(reason.toString()))
    }
}

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = result
