// Stand-in for the host app runtime (io.dcloud.uniapp): not the real runtime. The error that a
// module's fail result carries as its cause.
package io.dcloud.uniapp

open class SourceError(message: String = "") : Exception(message) {
    open var subject: String? = null
    open var code: Number = 0
}
