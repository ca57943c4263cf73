/*
 * Signals bad or missing template data; the message is the offending key, index, JSON text or
 * parser message.
 */
package util.process.api;

/**
 * Thrown when a template (a JSON structure) cannot be parsed or does not hold a
 * value of the expected kind.
 */
public class TemplateParseException extends Exception {

    public TemplateParseException(String message) {
        super(message);
    }
}
