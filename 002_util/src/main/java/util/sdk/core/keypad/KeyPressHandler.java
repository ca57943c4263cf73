package util.sdk.core.keypad;

/**
 * Receives the key presses of the keypad board.
 */
public interface KeyPressHandler {

    /**
     * @param keyCode index of the pressed character, -10 for OK, -20 for delete
     * @param keyPressX index of the input field (0 for the first one)
     * @param keyPressY not used
     */
    void setPixel(int keyCode, int keyPressX, int keyPressY);
}
