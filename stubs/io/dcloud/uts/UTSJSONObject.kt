// Stand-in for the host app runtime (io.dcloud.uts): not the real runtime. Its script values:
// objects, arrays, maps and JSON, handed on to Gson.
package io.dcloud.uts

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
annotation class JsonNotNull

open class UTSObject

open class UTSArray<T> : ArrayList<T>()

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

/** A script Map: numbers are keys by value, so 1 and 1.0 are one key. */
open class Map<K, V>(entries: Iterable<List<Any?>>) {
    internal val inner = LinkedHashMap<Any?, V>()

    init {
        @Suppress("UNCHECKED_CAST")
        entries.forEach { inner[key(it[0])] = it[1] as V }
    }

    private fun key(key: Any?): Any? = if (key is Number) key.toDouble() else key

    /**
     * Only get and delete are offered; a script Map also has set, has, size and forEach, so here
     * entries can be added only through the constructor.
     */
    fun get(key: K): V? = inner[key(key)]

    fun delete(key: K): Boolean {
        val had = inner.containsKey(key(key))
        inner.remove(key(key))
        return had
    }
}

open class UTSJSONObject() {
    private val values = LinkedHashMap<String, Any?>()

    constructor(map: Map<String, Any?>) : this() {
        map.inner.forEach { (k, v) -> values[k as String] = v }
    }

    operator fun get(key: String): Any? = values[key]

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    fun getJSON(key: String): UTSJSONObject? = values[key] as? UTSJSONObject

    fun getString(key: String, def: String? = null): String? = values[key] as? String ?: def

    fun getNumber(key: String, def: Number? = null): Number? = values[key] as? Number ?: def

    fun toMap(): Map<String, Any?> = Map(values.map { listOf(it.key, it.value) })
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject().apply { pairs.forEach { set(it.first, it.second) } }

object JSON {
    private object Adapter : JsonSerializer<UTSJSONObject>, JsonDeserializer<UTSJSONObject> {
        override fun serialize(src: UTSJSONObject, type: Type, context: JsonSerializationContext): JsonElement {
            val json = JsonObject()
            src.toMap().inner.forEach { (k, v) -> json.add(k as String, context.serialize(v)) }
            return json
        }

        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext) =
            toValue(json) as UTSJSONObject?
    }

    val cacheParseGson: Gson = GsonBuilder().serializeNulls().registerTypeHierarchyAdapter(UTSJSONObject::class.java, Adapter).create()

    fun stringify(value: Any?): String = cacheParseGson.toJson(value)

    /** Parses JSON text into script values: UTSJSONObject, UTSArray, Number, String, Boolean or null. */
    fun parse(text: String): Any? = toValue(JsonParser.parseString(text))

    private fun toValue(json: JsonElement): Any? = when {
        json.isJsonObject -> UTSJSONObject().apply { json.asJsonObject.entrySet().forEach { set(it.key, toValue(it.value)) } }
        json.isJsonArray -> UTSArray<Any?>().apply { json.asJsonArray.forEach { add(toValue(it)) } }
        json.isJsonNull -> null
        json.asJsonPrimitive.isBoolean -> json.asBoolean
        json.asJsonPrimitive.isNumber -> json.asDouble.let { if (it % 1.0 == 0.0 && kotlin.math.abs(it) < Int.MAX_VALUE) it.toInt() else it }
        else -> json.asString
    }
}
