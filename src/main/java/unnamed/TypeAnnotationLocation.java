/*
 * Lists the positions where a type annotation can apply: declaration sites, type-variable bounds,
 * and the catch-alls OTHERWISE and ALL.
 */
package unnamed;

public enum TypeAnnotationLocation {
    FIELD,
    LOCAL_VARIABLE,
    RESOURCE_VARIABLE,
    EXCEPTION_PARAMETER,
    RECEIVER,
    PARAMETER,
    RETURN,
    CONSTRUCTOR_RESULT,

    LOWER_BOUND,
    EXPLICIT_LOWER_BOUND,
    IMPLICIT_LOWER_BOUND,
    UPPER_BOUND,
    EXPLICIT_UPPER_BOUND,
    IMPLICIT_UPPER_BOUND,

    OTHERWISE,
    ALL,
}
