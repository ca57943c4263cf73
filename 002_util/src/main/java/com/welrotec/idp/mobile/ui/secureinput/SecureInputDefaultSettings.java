package com.welrotec.idp.mobile.ui.secureinput;

import android.graphics.Color;

/**
 * Define default settings used for 1 secure input or virtualPin.
 **/
public final class SecureInputDefaultSettings {
/**
* Default number of column used for the button layout.
**/
public static final int NO_OF_COLUMNS = 3;
/**
* Default number of row used for the button layout.
**/
public static final int NO_OF_ROWS = 4;
/**
* Default screen background color.
**/
public static final int SCREEN_BACKGROUND_COLOR = Color.WHITE;
/**
* Default logoBar background color.
**/
public static final int LOGOBAR_BACKGROUND_COLOR = Color.WHITE;
/**
* Default position of the logo used for the logo bar.
**/
public static final SecureInputBuilderV2.LogoPosition LOGO_IMAGE_POSITION = SecureInputBuilderV2.LogoPosition.CENTER;
/**
* Default encoding used for secure input or virtualPin input.
**/
public static final String DEFAULT_ENCODING = "UTF-8";
/**
* Default keys to display on keys.
**/
public static final String DEFAULT_KEYS = "1234567890";
/**
* Default value fixing the maximum height used by the key pad
* according to the screen height.
**/
public static final float KEYPAD_HEIGHT_RATIO = 0.5f;
/**
* Default value of the key opacity.
**/
public static final float DEFAULT_OPACITY = 1.0f;
/**
* Default key color in normal state.
**/
public static final int KEY_COLOR_NORMAL = 0xFF1B346C;
/**
* Default key color in selected state.
**/
public static final int KEY_COLOR_SELECTED = 0xFF1B346C;
/**
* Default key color in disabled state.
**/
public static final int KEY_COLOR_DISABLED = 0xFF1B346C;
/**
* Default subscript font size below each key.
**/
public static final int SUBSCRIPT_FONT_SIZE = 14;
/**
* Default distance between the character and the subscript under it.
**/
public static final int DISTANCE_BETWEEN_KEY_AND_SUBSCRIPT = 2;
/**
* Default button background color in normal state.
**/
public static final int BUTTON_BACKGROUND_COLOR_NORMAL = Color.WHITE;
/**
* Default button background color in selected/focused state.
**/
public static final int BUTTON_BACKGROUND_COLOR_SELECTED = 0x8F1B346C;
/**
* Default button background color in disabled state.
**/
public static final int BUTTON_BACKGROUND_COLOR_DISABLED = Color.WHITE;
/**
* Default button font size.
**/
public static final int BUTTON_FONT_SIZE = 24;
/**
* Default button border width.
**/
public static final int BUTTON_BORDER_WIDTH = 1;
/**
* Default button border color.
**/
public static final int BUTTON_BORDER_COLOR = Color.WHITE;
/**
* Default visibility of the button press.
**/
public static final boolean BUTTON_PRESS_VISIBILITY = false;
/**
* Default behavior of the OK button.
**/
public static final SecureInputBuilderV2.OkButtonBehavior DEFAULT_OK_BUTTON_BEHAVIOR = SecureInputBuilderV2.OkButtonBehavior.AUTOMATICALLY_ENABLED;
/**
* Default label available on the OK key.
**/
public static final String OK_BUTTON_NAME = "OK";
/**
* Default color of the OK key text color in normal state.
**/
public static final int OK_BUTTON_TEXT_COLOR_NORMAL = 0xFF58B058;
/**
* Default color of the OK key text color in selected state.
**/
public static final int OK_BUTTON_TEXT_COLOR_SELECTED = 0xFF48A948;
/**
* Default color of the OK key text color in disabled state.
**/
public static final int OK_BUTTON_TEXT_COLOR_DISABLED = 0x8FE8E8E8;
/**
* Default label available on the delete button.
**/
public static final String DELETE_BUTTON_NAME = "Delete";
/**
* Default text color of the delete button in normal state.
**/
public static final int DELETE_BUTTON_TEXT_COLOR_NORMAL = 0xFFDF0832;
/**
* Default text color of the delete button in selected state.
**/
public static final int DELETE_BUTTON_TEXT_COLOR_SELECTED = 0xFFDF0832;
/**
* Default text color of the delete button in disabled state.
**/
public static final int DELETE_BUTTON_TEXT_COLOR_DISABLED = 0x8FCCCCCC;
/**
* Default setting whether the delete button is always enabled.
**/
public static final boolean DEFAULT_IS_DELETE_BUTTON_ALWAYS_ENABLED = false;
/**
* Default label color.
**/
public static final int LABEL_COLOR = 0xFF1B346C;
/**
* Default label font size.
**/
public static final int LABEL_FONT_SIZE = 20;
/**
* Default label alignment.
**/
public static final SecureInputBuilderV2.LabelAlignment LABEL_ALIGNMENT = SecureInputBuilderV2.LabelAlignment.CENTER;
/**
* Default first text label.
**/
public static final String FIRST_LABEL = "Enter PIN";
/**
* Default second text label.
**/
public static final String SECOND_LABEL = "Confirm PIN";
/**
* Default minimum input length.
**/
public static final int MINIMUM_INPUT_LENGTH = 4;
/**
* Default maximum input length.
**/
public static final int MAXIMUM_INPUT_LENGTH = 8;
/**
* Default input field font size.
**/
public static final int INPUT_FIELD_FONT_SIZE = 18;
/**
* Default input field background color in focus state.
**/
public static final int INPUT_FIELD_BACKGROUND_COLOR_FOCUS = 0xF38D9AB6;
/**
* Default input field background color in unfocus state.
**/
public static final int INPUT_FIELD_BACKGROUND_COLOR_UNFOCUS = 0x8FC7CDDB;
/**
* Default input field border color in focus state.
**/
public static final int INPUT_FIELD_COLOR_FOCUS = 0x80000000;
/**
* Default input field border color in unfocus state.
**/
public static final int INPUT_FIELD_COLOR_UNFOCUS = 0x80808080;
/**
* Default dialog width in normal state.
**/
public static final float DIALOG_WIDTH_TO_SCREEN_RATIO = 0.60f;
/**
* Default dialog height in normal state.
**/
public static final float DIALOG_HEIGHT_TO_SCREEN_RATIO = 0.60f;
/**
* Default ripple effect color used for button press animation.
**/
public static final int RIPPLE_EFFECT_COLOR = 0xFFF88F12;
/**
* Default ripple effect animation duration.
**/
public static final long RIPPLE_EFFECT_DURATION = 1000; //ms
/**
 * Default button touch visual(animation).
 */
public static final SecureInputBuilderV2.ButtonTouchVisual DEFAULT_BUTTON_VISUAL = SecureInputBuilderV2.ButtonTouchVisual.HIGHLIGHT;
}
