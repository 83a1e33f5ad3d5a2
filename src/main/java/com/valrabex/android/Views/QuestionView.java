/*
 * A question screen in a RelativeLayout. After inflation it binds the question text, the answer
 * container, the correct-answer and continue buttons, the result text and the author row with its
 * label. Getters hand these to a controller, and setters only replace the stored references.
 */
package com.valrabex.android.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrabex.android.MT.MTTextView;
import com.valrabex.android.R;

public class QuestionView extends RelativeLayout {

    /**
     * Every field is assigned in onFinishInflate and stays null until it has run.
     */
    private MTTextView textViewQuestion;
    private LinearLayout possibleAnswers;
    private LinearLayout buttonContinue;
    private LinearLayout buttonCorrectAnswer;

    private LinearLayout layoutAuthor;
    private MTTextView textViewAuthor;

    private MTTextView textViewIsCorrect;

    public QuestionView(Context context) {
        super(context);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textViewQuestion = (MTTextView) findViewById(R.id.textView_question);
        possibleAnswers = (LinearLayout) findViewById(R.id.possible_answers_layout);
        buttonCorrectAnswer = (LinearLayout) findViewById(R.id.button_correctAnswer);
        buttonContinue = (LinearLayout) findViewById(R.id.button_continueNextQuestion);
        textViewIsCorrect = (MTTextView) findViewById(R.id.textView_isCorrect);
        layoutAuthor = (LinearLayout) findViewById(R.id.layout_author);
        textViewAuthor = (MTTextView) findViewById(R.id.textView_author);
    }

    public LinearLayout getPossibleAnswers() {
        return possibleAnswers;
    }

    /**
     * Stored as MTTextView but returned as TextView, so callers see only TextView methods.
     */
    public TextView getTextViewQuestion() {
        return textViewQuestion;
    }

    /**
     * Replaces the field only; the view shown on screen does not change.
     */
    public void setTextViewQuestion(MTTextView textViewQuestion) {
        this.textViewQuestion = textViewQuestion;
    }

    public LinearLayout getButtonCorrectAnswer() {
        return buttonCorrectAnswer;
    }

    public void setButtonCorrectAnswer(LinearLayout buttonCorrectAnswer) {
        this.buttonCorrectAnswer = buttonCorrectAnswer;
    }

    public LinearLayout getButtonContinue() {
        return buttonContinue;
    }

    public void setButtonContinue(LinearLayout buttonContinue) {
        this.buttonContinue = buttonContinue;
    }

    /**
     * Returned as TextView like getTextViewQuestion, although the bound view is an MTTextView.
     */
    public TextView getTextViewIsCorrect() {
        return textViewIsCorrect;
    }

    public void setTextViewIsCorrect(MTTextView textViewIsCorrect) {
        this.textViewIsCorrect = textViewIsCorrect;
    }

    public LinearLayout getLayoutAuthor() {
        return layoutAuthor;
    }

    public MTTextView getTextViewAuthor() {
        return textViewAuthor;
    }
}
