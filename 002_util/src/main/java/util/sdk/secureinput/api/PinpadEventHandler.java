package util.sdk.secureinput.api;

/**
 * Receives the keypad events that are passed on to the pinpad listener.
 */
public interface PinpadEventHandler {

    /** An error message. */
    void writeText(String text);

    /** The OK button was pressed. */
    void flush();

    /** The delete button was pressed. */
    void clear();

    /** The input length of the current field changed from x to y. */
    void moveTo(int x, int y);

    /** The input field at the given index was selected. */
    void setPenWidth(int i);
}
