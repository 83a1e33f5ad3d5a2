/*
 * A screen where the user types a question, with the keyboard opened on creation. The keyboard's
 * send action triggers the same handler as the answer button. That handler hides the keyboard and,
 * if the text is non-empty, clears the field and passes the text to the host through
 * UserQuestionListener.goToPossibleAnswers; empty text shows a toast instead. The host activity
 * must implement UserQuestionListener (checked in onAttach) and be a SuggestQuestionActivity,
 * because tapping the field calls its hiddeMenu. On resume it marks the suggest-question entry in
 * the menu fragment.
 */
package com.valrabex.android.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrabex.android.Activities.SuggestQuestionActivity;
import com.valrabex.android.Interfaces.UserQuestionListener;
import com.valrabex.android.MT.MTEditText;
import com.valrabex.android.R;

public class SuggestQuestionFragment extends Fragment {

    private UserQuestionListener mListener;
    private MTEditText editText;
    private int editTextInitialHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggest_question, container, false);

        editText = (MTEditText) view.findViewById(R.id.suggestion_edittext);
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's state, which opens it here because the screen
        // has just been created.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        final LinearLayout buttonChooseAnswer = (LinearLayout) view.findViewById(R.id.button_suggest_answer);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send reuses the button's click handler so both paths apply the same empty check.
                // Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    buttonChooseAnswer.performClick();
                }
                return false;
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SuggestQuestionActivity)getActivity()).hiddeMenu();
            }
        });

        buttonChooseAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                // The text is copied before resetText clears the field. Swapping those two steps
                // would hand an empty string to the listener.
                if (editText != null && !String.valueOf(editText.getText()).equals("")) {
                    String suggestedQuestion = editText.getText().toString();

                    resetText();

                    mListener.goToPossibleAnswers(suggestedQuestion);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Escriba una pregunta", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Casting here makes a host that lacks the interface fail as soon as it attaches, instead
        // of on the first click.
        try {
            mListener = (UserQuestionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Activity methods");
        }
    }

    /**
     * Clears the field and takes focus back so another question can be typed.
     */
    public void resetText() {
        editText.setText("");
        editText.requestFocus();
    }

    /**
     * Only hides the keyboard. The field keeps its text and its focus.
     */
    public void unfocusText() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // As in SuggestAnswerFragment, the menu fragment tagged custom_menu_fragment must exist
        // and be a MenuContentFragment.
        FragmentManager fm = getFragmentManager();
        MenuContentFragment content = (MenuContentFragment) fm.findFragmentByTag(
                getString(R.string.custom_menu_fragment));
        content.setArguments(getString(R.string.activity_suggest_question));
        content.setSelectedItem();
    }
}
