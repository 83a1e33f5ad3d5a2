/*
 * Holds the widgets of a suggest-an-answer layout: after XML inflation it looks up a question
 * label, a wheel picker, an image and a suggested-name label by id, and hands each out through a
 * getter for callers to fill and read.
 */
package com.valrabex.android.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrabex.android.MT.MTTextView;
import com.valrabex.android.R;

import kankan.wheel.widget.WheelView;

public class SuggestAnswerView extends LinearLayout {


    private ImageView politicianImage;
    private WheelView pickerView;
    /**
     * All four widget fields stay null until onFinishInflate runs.
     */
    private MTTextView textSuggestedPolitician,textViewQuestion;

    public SuggestAnswerView(Context context) {
        super(context);
    }

    public SuggestAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.textViewQuestion = ((MTTextView) findViewById(R.id.question_suggested));
        // The cast requires this id to name a kankan WheelView in the layout.
        this.pickerView = ((WheelView) findViewById(R.id.picker_suggested_politicians));
        this.politicianImage = ((ImageView) findViewById(R.id.imageView_suggested_politician));
        this.textSuggestedPolitician = ((MTTextView) findViewById(R.id.textView_suggested_politician));
    }

    public ImageView getPoliticianImage() {
        return politicianImage;
    }

    public MTTextView getTextViewQuestion() {
        return textViewQuestion;
    }

    /**
     * Returns the WheelView found in onFinishInflate, not an Android NumberPicker, despite the
     * method name.
     */
    public WheelView getNumberPicker() {
        return pickerView;
    }

    public MTTextView getTextSuggestedPolitician() {
        return textSuggestedPolitician;
    }
}
