/*
 * Gson deserializers that do not throw on bad input. Null, malformed or unknown JSON values become
 * a fixed default instead of failing the parse. Each deserializer checks for JSON null first. It
 * then wraps the conversion in runCatching, so any exception turns into the same default.
 */
package ru.caltarel.geotrail.plugin

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

object SafeDeserializers {
    class ValidatorTypeSafe : JsonDeserializer<ValidatorType> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?,
        ): ValidatorType {
            // Missing or unparseable validator names default to REQUIRED.
            if (json == null || json.isJsonNull) return ValidatorType.REQUIRED
            return runCatching {
                // Dashes become underscores and known joined spellings are split. For example,
                // "range-check" and "rangeCheck" both end as RANGE_CHECK, and "lessEqual" as
                // LESS_OR_EQUAL.
                val raw = json.asString.trim().uppercase().replace('-', '_')
                val normalized = raw
                    .replace("RANGECHECK", "RANGE_CHECK")
                    .replace("LESSEQUAL", "LESS_OR_EQUAL")
                    .replace("GREATEREQUAL", "GREATER_OR_EQUAL")
                ValidatorType.valueOf(normalized)
            }.getOrElse { ValidatorType.REQUIRED }
        }
    }

    class FieldTypeSafe : JsonDeserializer<PluginFieldType> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?,
        ): PluginFieldType {
            // Case is ignored and dashes become underscores. Null or unknown names fall back to
            // TEXT.
            if (json == null || json.isJsonNull) return PluginFieldType.TEXT
            return runCatching {
                val raw = json.asString.trim().uppercase().replace('-', '_')
                PluginFieldType.valueOf(raw)
            }.getOrElse { PluginFieldType.TEXT }
        }
    }

    class DoubleSafe : JsonDeserializer<Double> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?,
        ): Double {
            if (json == null || json.isJsonNull) return 0.0
            // Unconvertible values such as objects yield 0.0, so a zero can mean either a real
            // zero or bad input.
            return runCatching { json.asDouble }.getOrElse { 0.0 }
        }
    }

    class IntSafe : JsonDeserializer<Int> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?,
        ): Int {
            if (json == null || json.isJsonNull) return 0
            // Null or unconvertible values give 0, just as in DoubleSafe.
            return runCatching { json.asInt }.getOrElse { 0 }
        }
    }

    class StringSafe : JsonDeserializer<String> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?,
        ): String {
            if (json == null || json.isJsonNull) return ""
            // Values with no string form, such as objects, are kept as their JSON text rather than
            // replaced.
            return runCatching { json.asString }.getOrElse { json.toString() }
        }
    }

    class StringListSafe : JsonDeserializer<List<String>> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?,
        ): List<String> {
            if (json == null || json.isJsonNull) return emptyList()
            // A lone string is not wrapped into a list; it gives an empty list. A missing context
            // or a failed element conversion also gives an empty list.
            if (!json.isJsonArray) return emptyList()
            val type = object : TypeToken<List<String>>() {}.type
            return runCatching { context?.deserialize<List<String>>(json, type) ?: emptyList() }
                .getOrElse { emptyList() }
        }
    }
}
