/*
 * Checks a map of field values against a list of validator rules and returns the first failure as
 * a ValidationError. validate walks the rules in order, skips those scoped to another table, and
 * dispatches by type to one private check per rule kind. Each check passes quietly when its fields
 * are unnamed, missing from the map, blank or not numeric, so only values that are present and
 * readable can fail. NO_INTERSECTION rules never fail here.
 */
package ru.caltarel.geotrail.plugin

object PluginValidatorEngine {

    /**
     * Validate current form values against all validators.
     *
     * @param rules  list of validator rules
     * @param values      map of field ID → current string value
     * @param currentTableId  table being edited (null for main form)
     * @return first ValidationError, or null if all pass
     */
    fun validate(
        rules: List<PluginValidator>,
        values: Map<String, String>,
        currentTableId: String? = null,
    ): ValidationError? {
        for (v in rules) {
            // A blank tableId applies everywhere; a named one runs only while that table is
            // edited, so with currentTableId null (main form) every table-scoped rule is skipped.
            if (!v.tableId.isNullOrBlank() && v.tableId != currentTableId) continue
            // The when is used as an expression over ValidatorType, so it must stay exhaustive and
            // a new type needs a branch here.
            val err = when (v.type) {
                ValidatorType.REQUIRED -> checkRequired(v, values)
                ValidatorType.REGEX -> checkRegex(v, values)
                ValidatorType.RANGE_CHECK -> checkRange(v, values)
                ValidatorType.LESS_OR_EQUAL -> checkLessOrEqual(v, values)
                ValidatorType.GREATER_OR_EQUAL -> checkGreaterOrEqual(v, values)
                ValidatorType.NO_INTERSECTION -> null // not checked here
            }
            // Stops at the first failure, so rule order decides which message the user sees.
            if (err != null) return err
        }
        return null
    }

    private fun checkRequired(v: PluginValidator, values: Map<String, String>): ValidationError? {
        // A key missing from the map means the field is not on this form, so only a present but
        // blank value fails.
        if (v.field.isBlank() || !values.containsKey(v.field)) return null
        if (values[v.field].isNullOrBlank()) {
            return ValidationError(
                v.message.ifBlank { "Поле «${v.field}» обязательно для заполнения" },
                listOf(v.field),
            )
        }
        return null
    }

    private fun checkRegex(v: PluginValidator, values: Map<String, String>): ValidationError? {
        if (v.field.isBlank() || !values.containsKey(v.field)) return null
        val value = values[v.field] ?: ""
        if (value.isBlank() || v.pattern.isBlank()) return null
        // A pattern that fails to compile makes the rule pass. matches needs the whole value to
        // fit, e.g. pattern [0-9]+ rejects "12a".
        val matches = try { Regex(v.pattern).matches(value) } catch (e: Exception) { return null }
        if (!matches) {
            return ValidationError(
                v.message.ifBlank { "Значение поля «${v.field}» не соответствует формату" },
                listOf(v.field),
            )
        }
        return null
    }

    private fun checkRange(v: PluginValidator, values: Map<String, String>): ValidationError? {
        if (v.fieldA.isBlank() || v.fieldB.isBlank()) return null
        if (!values.containsKey(v.fieldA) || !values.containsKey(v.fieldB)) return null
        // A decimal comma becomes a point, so "2,5" reads as 2.5; text that still fails to parse
        // skips the rule.
        val a = values[v.fieldA]?.replace(',', '.')?.toDoubleOrNull() ?: return null
        val b = values[v.fieldB]?.replace(',', '.')?.toDoubleOrNull() ?: return null
        // Equal values pass: fieldA 3 with fieldB 3 gives no error, while fieldB 2.5 with fieldA 3
        // fails and flags both fields.
        if (b < a) {
            return ValidationError(
                v.message.ifBlank { "Значение «${v.fieldB}» не может быть меньше «${v.fieldA}»" },
                listOf(v.fieldA, v.fieldB),
            )
        }
        return null
    }

    private fun checkLessOrEqual(v: PluginValidator, values: Map<String, String>): ValidationError? {
        if (v.fieldA.isBlank() || v.fieldB.isBlank()) return null
        if (!values.containsKey(v.fieldA) || !values.containsKey(v.fieldB)) return null
        val a = values[v.fieldA]?.replace(',', '.')?.toDoubleOrNull() ?: return null
        val b = values[v.fieldB]?.replace(',', '.')?.toDoubleOrNull() ?: return null
        // Fails when fieldA exceeds fieldB, the same condition as b < a in checkRange, e.g. 5 and
        // 4 fail and 4 and 4 pass.
        if (a > b) {
            return ValidationError(
                v.message.ifBlank { "«${v.fieldA}» должно быть ≤ «${v.fieldB}»" },
                listOf(v.fieldA, v.fieldB),
            )
        }
        return null
    }

    private fun checkGreaterOrEqual(v: PluginValidator, values: Map<String, String>): ValidationError? {
        if (v.fieldA.isBlank() || v.fieldB.isBlank()) return null
        if (!values.containsKey(v.fieldA) || !values.containsKey(v.fieldB)) return null
        val a = values[v.fieldA]?.replace(',', '.')?.toDoubleOrNull() ?: return null
        val b = values[v.fieldB]?.replace(',', '.')?.toDoubleOrNull() ?: return null
        // Mirror of checkLessOrEqual: fails when fieldA is below fieldB, e.g. 2 and 3; equal
        // values pass.
        if (a < b) {
            return ValidationError(
                v.message.ifBlank { "«${v.fieldA}» должно быть ≥ «${v.fieldB}»" },
                listOf(v.fieldA, v.fieldB),
            )
        }
        return null
    }
}
