/*
 * Kinds of field check, which SafeDeserializers maps JSON names onto.
 */
package ru.caltarel.geotrail.plugin

enum class ValidatorType {
    RANGE_CHECK,
    REQUIRED,
    REGEX,
    LESS_OR_EQUAL,
    GREATER_OR_EQUAL,
    NO_INTERSECTION,
}
