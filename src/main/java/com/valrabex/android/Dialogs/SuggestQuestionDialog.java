/*
 * Shows an untitled, non-cancelable dialog with two buttons. Each button forwards its click to the
 * activity that opened the dialog, one to continue playing and one to send another question.
 */
package com.valrabex.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.valrabex.android.Interfaces.SuggestDialogListener;
import com.valrabex.android.R;

public class SuggestQuestionDialog extends Dialog {
	
	private SuggestDialogListener mListener;

	public SuggestQuestionDialog(Activity activity, Context context) {
		super(context);
		// The activity must implement SuggestDialogListener, or this cast throws
		// ClassCastException.
		mListener = (SuggestDialogListener)activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_suggest_question);
        // Back cannot close the dialog, and neither click handler dismisses it, so closing it is
        // left to the listener.
        setCancelable(false);
        LinearLayout buttonContinuePlaying = (LinearLayout) findViewById(R.id.dialog_continue_playing);
        LinearLayout buttonSendOther = (LinearLayout) findViewById(R.id.dialog_send_another_question);
        buttonContinuePlaying.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onContinuePlayingClicked();

			}
		});
        buttonSendOther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onSendAnotherQuestionClicked();
			}
		});
        
    }

}
