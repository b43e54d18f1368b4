/*
 * Describes one validation rule: its type, the fields it reads, an optional regex, a custom
 * message and an optional table scope.
 */
package ru.caltarel.geotrail.plugin

import com.google.gson.annotations.JsonAdapter

/**
 * PluginValidatorEngine reads field for REQUIRED and REGEX, and fieldA/fieldB for the numeric
 * comparisons; a non-blank tableId limits the rule to that table.
 */
data class PluginValidator(
    @JsonAdapter(SafeDeserializers.ValidatorTypeSafe::class) val type: ValidatorType = ValidatorType.REQUIRED,
    @JsonAdapter(SafeDeserializers.StringSafe::class) val field: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class) val fieldA: String = "",         // for range checks
    @JsonAdapter(SafeDeserializers.StringSafe::class) val fieldB: String = "",         // for range checks
    @JsonAdapter(SafeDeserializers.StringSafe::class) val pattern: String = "",        // regex
    @JsonAdapter(SafeDeserializers.StringSafe::class) val message: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class) val tableId: String? = null,
)
