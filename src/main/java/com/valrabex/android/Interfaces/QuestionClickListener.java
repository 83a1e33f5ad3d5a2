/*
 * Callbacks from a question screen: continue, menu hiding, saving the solution image, and answers,
 * scored either alone or within a challenge with its question and AnswersView.
 */
package com.valrabex.android.Interfaces;

import com.parse.ParseObject;
import com.valrabex.android.Views.AnswersView;

public interface QuestionClickListener {
    void saveSolutionImage();

    boolean hiddeMenu();

    void onContinueClicked();

    void onAnswerSelected(final boolean isAnswerCorrect, final long scoreValue);

    void onChallengeAnswerSelected(final boolean isAnswerCorrect, long scoreValue, ParseObject currentChallenge, ParseObject currentQuestion, final AnswersView answersView);
}
