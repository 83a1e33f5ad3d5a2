/*
 * Callback that passes a user's question text on to the possible-answers step.
 */
package com.valrabex.android.Interfaces;

public interface UserQuestionListener {
    void goToPossibleAnswers(final String question);
}
