/*
 * Converts objects to and from JSON text through one shared Gson instance.
 */
package com.pelderio.english.utils

import com.google.gson.Gson

object JsonUtils {
    private val gson = Gson()

    fun entity2Json(entity: Any, clazz: Class<*>): String = gson.toJson(entity, clazz)

    fun <T> json2Entity(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
