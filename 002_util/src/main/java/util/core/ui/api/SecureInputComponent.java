package util.core.ui.api;

/**
 * A secure input part whose configuration is checked before the keypad is shown.
 */
public interface SecureInputComponent {

    /**
     * Checks the collected configuration as a whole.
     *
     * @throws IllegalArgumentException if the configuration cannot be used
     */
    void validateKeypadConfiguration();
}
