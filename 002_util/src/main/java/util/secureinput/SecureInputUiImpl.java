/*
 * Adapts each SecureInputUi command onto one SizedDialogFragment method. The field index goes to
 * setMode, the OK command to dismissContent, delete to pauseContent and clearing to resumeContent.
 * The wrapper keeps no state beyond the fragment given at construction, which getDialogFragment
 * returns as the same instance.
 */
package util.secureinput;

import android.support.v4.app.DialogFragment;

import com.welrotec.idp.mobile.ui.secureinput.SecureInputUi;

import util.dialog.SizedDialogFragment;

/**
 * The keypad UI handed out by the builder: the dialog fragment that shows the keypad, and the
 * commands that act on it.
 */
public class SecureInputUiImpl implements SecureInputUi {

    private final SizedDialogFragment dialogFragment;

    public SecureInputUiImpl(SizedDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public DialogFragment getDialogFragment() {
        return dialogFragment;
    }

    @Override
    public void selectInputField(int index) {
        dialogFragment.setMode(index);
    }

    @Override
    public void simulateOkButtonPress() {
        dialogFragment.dismissContent();
    }

    @Override
    public void simulateDeleteButtonPress() {
        dialogFragment.pauseContent();
    }

    @Override
    public void clearInputText() {
        dialogFragment.resumeContent();
    }
}
