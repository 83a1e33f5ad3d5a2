/*
 * Callbacks for a dialog's two choices: send another question or continue playing.
 */
package com.valrabex.android.Interfaces;

public interface SuggestDialogListener {
    void onSendAnotherQuestionClicked();

    void onContinuePlayingClicked();
}
