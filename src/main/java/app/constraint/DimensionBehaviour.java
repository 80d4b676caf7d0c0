/*
 * Lists four sizing modes a widget dimension can take, in fixed order.
 */
package app.constraint;

public enum DimensionBehaviour {
    FIXED,
    WRAP_CONTENT,
    MATCH_CONSTRAINT,
    MATCH_PARENT
}
