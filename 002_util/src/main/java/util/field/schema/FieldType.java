/*
 * Lists the formats a data object's value can take; a TEMPLATE value is parsed again as nested
 * data objects.
 */
package util.field.schema;

/**
 * Format of a data object's value; a template's value is itself a run of data objects.
 */
public enum FieldType {
    BINARY,
    NUMERIC,
    TEXT,
    TEMPLATE
}
