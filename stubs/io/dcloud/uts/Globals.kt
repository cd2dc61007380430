// Stand-in for the host app runtime (io.dcloud.uts): not the real runtime. The script globals that
// the modules call: bridge, callbacks, numbers, timers and console.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.net.URLEncoder
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

object UTSBridge {
    private val instances = HashMap<Int, Any>()

    fun registerJavaScriptClassInstance(instance: Any): Int {
        val id = instances.size + 1
        instances[id] = instance
        return id
    }

    /** How the host's script reaches an instance by the handle that it was given. */
    fun getJavaScriptClassInstance(id: Int): Any? = instances[id]
}

/** A script function handed to native code. */
open class UTSCallback(private val function: (args: List<Any?>) -> Unit) {
    var fnJS: Any? = null

    fun invoke(vararg args: Any?) = function(args.toList())
}

object Date {
    fun now(): Number = System.currentTimeMillis()
}

object Math {
    fun floor(x: Number): Number = kotlin.math.floor(x.toDouble())

    fun random(): Number = kotlin.random.Random.nextDouble()
}

fun numberEquals(a: Any?, b: Any?): Boolean = a is Number && b is Number && a.toDouble() == b.toDouble()

operator fun Number.times(other: Number): Number = toDouble() * other.toDouble()

operator fun Number.inc(): Number = if (this is Int) this + 1 else toDouble() + 1

/** The script's toString(radix): whole numbers in any radix, others in decimal. */
fun Number.toString(radix: Int): String {
    val d = toDouble()
    return if (d % 1.0 == 0.0) java.lang.Long.toString(d.toLong(), radix) else d.toString()
}

/** The script's parseInt: the leading integer of the text, or NaN. */
fun parseInt(text: String?): Number {
    val match = Regex("^\\s*[+-]?\\d+").find(text ?: "") ?: return Double.NaN
    return match.value.trim().toLong().let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
}

fun String.toLocaleLowerCase(): String = lowercase(Locale.getDefault())

/** The script's encodeURIComponent: UTF-8 percent-escapes for all but letters, digits and -_.!~*'(). */
fun encodeURIComponent(text: String): String = URLEncoder.encode(text, "UTF-8").replace("+", "%20")
    .replace("%21", "!").replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~")

/** The last error caught on each thread, by thread name. */
val globalError: MutableMap<String, Exception?> = Collections.synchronizedMap(HashMap())

object console {
    fun log(vararg args: Any?) = Log.d("console", args.joinToString(" "))

    fun info(vararg args: Any?) = Log.i("console", args.joinToString(" "))

    fun error(vararg args: Any?) = Log.e("console", args.joinToString(" "))
}

private val timerIds = AtomicInteger()
private val timers = Handler(Looper.getMainLooper())

/** Runs callback once on the main Looper after timeout ms; the id clears it. */
fun setTimeout(callback: () -> Unit, timeout: Number): Number {
    val id = timerIds.incrementAndGet()
    timers.postDelayed(callback, id, timeout.toLong())
    return id
}

fun clearTimeout(id: Number?) {
    if (id != null) timers.removeCallbacksAndMessages(id.toInt())
}
