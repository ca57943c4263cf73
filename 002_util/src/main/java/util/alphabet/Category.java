package util.alphabet;

/**
 * Kind of keypad: the layout rules it follows and the behavior of its OK button.
 * PRIMARY and COMBINED need equal stroke size and spacing, SECONDARY and COMBINED may be
 * mirrored, and a RESTRICTED keypad cannot have its OK button pressed from code.
 */
public enum Category {
    PRIMARY,
    SECONDARY,
    COMBINED,
    RESTRICTED,
    ENABLED,
    DISABLED,
    ALWAYS_AVAILABLE,
    UNTIL_SUBMITTED,
    LOCKED_ON_MAX_ERROR
}
