// Stand-in for the host runtime's network module (uts.sdk.modules.DCloudUniNetwork): not the real
// module. A real HTTP request off the main thread; the result reaches the caller on the main Looper.
package uts.sdk.modules.DCloudUniNetwork

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParseException
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UniError
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

open class RequestOptions<T>(
    open var url: String,
    open var data: Any? = null,
    open var method: String? = "GET",
    open var success: ((result: RequestSuccess<T>) -> Unit)? = null,
    open var fail: ((result: RequestFail) -> Unit)? = null,
) : UTSObject()

/**
 * Only the body is carried, unlike uni.request, whose success result also gives statusCode, header
 * and cookies.
 */
open class RequestSuccess<T>(open var data: T?) : UTSObject()

open class RequestFail(errCode: Number, errMsg: String) : UniError("uni-request", errCode, errMsg)

/** Turns a response body into the type that the caller asked for and hands it to its options. */
open class RequestNetworkListener<T>(val options: RequestOptions<T>, val type: Type, val clzName: String) {
    @Suppress("UNCHECKED_CAST")
    fun onResponse(body: String) {
        val data = if (clzName == Any::class.java.name) {
            try { JSON.parse(body) } catch (e: JsonParseException) { body }
        } else {
            JSON.cacheParseGson.fromJson<Any>(body, type)
        }
        options.success?.invoke(RequestSuccess(data as T?))
    }

    fun onError(e: Exception) {
        options.fail?.invoke(RequestFail(600003, "request:fail $e"))
    }
}

class NetworkManager private constructor() {
    private val executor = Executors.newCachedThreadPool { Thread(it, "uni-request").apply { isDaemon = true } }
    private val main = Handler(Looper.getMainLooper())

    fun <T> request(options: RequestOptions<T>, listener: RequestNetworkListener<T>) {
        executor.execute {
            try {
                val connection = URL(options.url).openConnection() as HttpURLConnection
                connection.requestMethod = options.method ?: "GET"
                connection.connectTimeout = 60000
                connection.readTimeout = 60000
                // Data is sent only as a JSON body, and a GET request drops it, unlike
                // uni.request, which turns data into the URL's query string for GET.
                if (options.data != null && connection.requestMethod != "GET") {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(JSON.stringify(options.data).toByteArray()) }
                }
                val stream = if (connection.responseCode >= 400) connection.errorStream else connection.inputStream
                val body = stream?.bufferedReader()?.use { it.readText() } ?: ""
                main.post { listener.onResponse(body) }
            } catch (e: Exception) {
                main.post { listener.onError(e) }
            }
        }
    }

    companion object {
        private val instance = NetworkManager()

        fun getInstance(): NetworkManager = instance
    }
}
