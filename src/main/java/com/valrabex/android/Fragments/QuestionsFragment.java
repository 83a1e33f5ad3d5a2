/*
 * Shows one question with a grid of candidate answers and grades the user's single pick. The
 * question and candidate list must be supplied through setArguments(List, ParseObject) before the
 * view is created, because onCreateView reads both. The correct cell is found by matching each
 * candidate's objectId against the question's "candidato". Clearing correctAnswer after a pick
 * stops further answers. The elapsed time reported to QuestionClickListener counts seconds from
 * the latest onResume.
 */
package com.valrabex.android.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valrabex.android.Interfaces.QuestionClickListener;
import com.valrabex.android.R;
import com.valrabex.android.Views.AnswersView;
import com.valrabex.android.Views.QuestionView;

import java.util.List;

public class QuestionsFragment extends Fragment {
	private QuestionClickListener mListener;
	private List<ParseObject> listPoliticians;
	private ParseObject question;
	private QuestionView rootView;
	/**
	 * Holds the cell whose candidate answers the question. It stays null if no candidate matches,
	 * and is nulled after grading, which disables all answer clicks.
	 */
	private AnswersView correctAnswer;
	/**
	 * Holds the start time in seconds after onResume, then is overwritten with the elapsed seconds
	 * when an answer is picked.
	 */
	private long time;

	public QuestionsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (QuestionView) inflater
				.inflate(R.layout.fragment_main, container, false);
		setQuestion();
		setPossibleAnswers();
		return rootView;
	}

	private void setPossibleAnswers() {
		LinearLayout possibleAnswersLayout = rootView.getPossibleAnswers();
		LinearLayout row = null;
		// A new row starts at every index divisible by three. With 7 candidates, rows begin at i =
		// 0, 3 and 6, giving rows of 3, 3 and 1. Only the first row gets the larger Margin_25 top
		// padding.
		for (int i = 0; i < listPoliticians.size(); i++) {
			if (i % 3 == 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				row = new LinearLayout(
						getActivity().getBaseContext());
				row.setLayoutParams(params);
				int px = (i == 0) ? (int) getResources().getDimension(
						R.dimen.Margin_25) : (int) getResources().getDimension(
						R.dimen.Margin_5);
				row.setPadding(0, px, 0, 0);
				possibleAnswersLayout.addView(row);
			}

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getBaseContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			AnswersView answerView = (AnswersView) inflater.inflate(
					R.layout.cell_answers, null);

            ParseObject politician = listPoliticians.get(i);
            // The comparison uses objectId rather than object identity, so an equal record loaded
            // separately still counts as correct.
            if (politician.getObjectId().equals(
                    question.getParseObject("candidato").getObjectId())) {
                correctAnswer = answerView;
            }
			setCell(answerView, politician);
			row.addView(answerView);
		}
	}

	private void setCell(final AnswersView answerView,
			final ParseObject politician) {
		answerView.getTextView().setText(
				politician.getString("nombre") + " "
						+ politician.getString("apellido"));
		// Descargo de parse las imagenes
		ParseFile fileImage = politician.getParseFile("foto");
		// The photo is fetched asynchronously, so the name appears first and the image fills in
		// later. On error the cell keeps no picture and the failure is only logged.
		fileImage.getDataInBackground(new GetDataCallback() {
			@Override
			public void done(byte[] data, ParseException e) {
				if (e != null) {
					Log.d("ParseImage err: ", e.toString());
				} else {
					Bitmap bmp = BitmapFactory.decodeByteArray(data,
							0, data.length);
					answerView.getImageView().setImageBitmap(bmp);
				}
			}
		});

		answerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (correctAnswer != null) {
					boolean isCorrect = politician.getObjectId().equals(
							question.getParseObject("candidato")
									.getObjectId());
					// The pick is graded only when the listener's hiddeMenu() returns true.
					// Otherwise the tap is ignored and the question stays open.
					if (mListener.hiddeMenu()) {
						if (isCorrect) {
							setSolutionImage(isCorrect, answerView);
							mListener.saveSolutionImage();
							rootView.getButtonCorrectAnswer().setBackgroundColor(Color.parseColor("#2ae575"));
							rootView.getTextViewIsCorrect().setText("CORRECTO!");
						} else {
							setSolutionImage(isCorrect, answerView);
							// On a wrong pick the chosen cell gets the cross and the correct cell
							// gets the tick, so the user sees both.
							setSolutionImage(!isCorrect, correctAnswer);
							mListener.saveSolutionImage();
							rootView.getButtonCorrectAnswer().setBackgroundColor(Color.parseColor("#fb1d3c"));
							rootView.getTextViewIsCorrect().setText("INCORRECTO!");
						}
						rootView.getLayoutAuthor().setVisibility(View.GONE);
						rootView.getButtonCorrectAnswer().setVisibility(View.VISIBLE);
						// Example: if onResume stored 1000 and the pick happens at second 1012,
						// time becomes 12.
						time = System.currentTimeMillis() / 1000 - time;

						mListener.onAnswerSelected(isCorrect, time);
						// Clearing this makes the null check above fail for every cell, so only
						// the first accepted pick is graded.
						correctAnswer = null;
					}
				}
			}
		});
	}

	private void setSolutionImage(boolean isCorrect,
			AnswersView answerView) {
		// Both branches differ only in the drawable shown, tick for true and cross for false.
		if(isCorrect){
			answerView.getTicOrCross().setImageResource(
					R.drawable.circle_correcto);
			answerView.getTicOrCross().setVisibility(
					View.VISIBLE);
			answerView.getImageView().invalidate();
		}
		else{
		answerView.getTicOrCross().setImageResource(
				R.drawable.circle_incorrecto);
		answerView.getTicOrCross().setVisibility(
				View.VISIBLE);
		answerView.getImageView().invalidate();}
	}

	private void setImageBorder(boolean isCorrect,
			AnswersView view) {
	}

	private int setBorderWidth() {

		return (int) getResources().getDimension(
				R.dimen.border_possible_answers);
	}

	private void setQuestion() {
		rootView.getTextViewQuestion().setText(
				question.getString("texto"));
		// After an accepted tap, the button stays unclickable until the host calls
		// setContinueClickable, so repeated taps cannot fire onContinueClicked twice.
		rootView.getButtonContinue().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener.hiddeMenu()) {
							rootView.getButtonContinue().setClickable(false);
							mListener.onContinueClicked();
						}
					}
				});

		ParseUser user = question.getParseUser("usuario");
		// The author row is shown only for questions with a "usuario". It is hidden again once an
		// answer is graded.
		if (user != null) {
			rootView.getLayoutAuthor().setVisibility(View.VISIBLE);
			rootView.getTextViewAuthor().setText(
					user.getString("nombre"));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (QuestionClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Activity methods");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentManager fragmentManager = getFragmentManager();
		// This assumes the menu fragment is already registered under the custom_menu_fragment tag.
		// It marks the main-activity entry as the one to highlight.
		MenuContentFragment content = (MenuContentFragment) fragmentManager
				.findFragmentByTag(getString(R.string.custom_menu_fragment));
		content.setArguments(getString(R.string.activity_main));
		content.setSelectedItem();
		// The timer restarts on every resume, so time spent paused before the pick is not counted.
		time = System.currentTimeMillis() / 1000;
	}

	public void setContinueClickable() {
		rootView.getButtonContinue().setClickable(true);
	}

	public void continueButtonVisibility(int visibility){
		rootView.getButtonContinue().setVisibility(visibility);
	}

	/**
	 * Both values are read in onCreateView, so this must be called before the fragment's view is
	 * created.
	 */
	public void setArguments(List<ParseObject> listPoliticians,
			ParseObject question) {
		this.question = question;
		this.listPoliticians = listPoliticians;
	}
}
