/*
 * Thin wrapper over Gson that builds a new Gson instance for every call.
 */
package app.support

import java.lang.reflect.Type

class JsonHelper {

    fun <T> fromJson(json: String, entity: Class<T>): T {
        return com.google.gson.Gson().fromJson(json, entity)
    }

    /**
     * Any parse failure yields null, whereas fromJson lets Gson exceptions propagate.
     */
    fun <T> fromJsonList(json: String, type: Type): List<T>? {
        return try {
            com.google.gson.Gson().fromJson(json, type)
        } catch (e: Exception) {
            null
        }
    }

    fun toJson(o: Any?): String {
        return com.google.gson.Gson().toJson(o)
    }

    companion object {
        fun create(): JsonHelper {
            return JsonHelper()
        }
    }
}
