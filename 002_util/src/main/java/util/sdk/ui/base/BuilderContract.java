package util.sdk.ui.base;

/**
 * Marks a builder of a keypad UI. It declares nothing of its own: the builder's settings are
 * declared by its public interface.
 */
public interface BuilderContract {
}
