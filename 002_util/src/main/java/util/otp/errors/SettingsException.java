/*
 * Declares a checked exception with only the implicit no-argument constructor, carrying no message
 * or cause.
 */
package util.otp.errors;

public class SettingsException extends Exception {
}
