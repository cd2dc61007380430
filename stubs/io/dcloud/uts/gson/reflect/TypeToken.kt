// Stand-in for the host app runtime's bundled Gson TypeToken: not the real runtime.
package io.dcloud.uts.gson.reflect

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** Captures T from an anonymous subclass: object : TypeToken<T>() {}. */
abstract class TypeToken<T> protected constructor() {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    val rawType: Class<*> = com.google.gson.reflect.TypeToken.get(type).rawType
}
