/*
 * Offers two choices: go back to the questions, or suggest a question. Suggesting opens
 * SuggestQuestionActivity for a user who isn't an anonymous Parse user. Otherwise it asks the user
 * to log in first and opens LoginActivity on consent. The non-anonymous path and both dialog
 * buttons pop the back stack and call startQuestionsFragment on the host, which must be a
 * MainActivity.
 */
package com.valrabex.android.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.valrabex.android.Activities.LoginActivity;
import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.Activities.SuggestQuestionActivity;
import com.valrabex.android.R;

public class CreateQuestionFragment extends Fragment {

    /**
     * Host saved in onAttach; both buttons return to the questions through it.
     */
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_suggest_create_question, container, false);

        LinearLayout buttonContinuePlaying = (LinearLayout) rootView.findViewById(R.id.dialog_continue_playing);
        LinearLayout buttonCreateQuestion = (LinearLayout) rootView.findViewById(R.id.dialog_create_question);
        buttonContinuePlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startQuestionsFragment();
            }
        });

        buttonCreateQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // ParseAnonymousUtils.isLinked is true for an anonymous user, so this branch
                // handles a registered account.
                if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {

                    // The activity is started from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK. The "whereICome" extra tells the new activity which
                    // screen opened it.
                    Intent i = new Intent(getActivity().getApplicationContext(), SuggestQuestionActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("whereICome", "CreateQuestionFragment");

                    getActivity().getApplicationContext().startActivity(i);
                    // The pop runs synchronously, removing this fragment before the host shows the
                    // questions again.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                    activity.startQuestionsFragment();

                } else {
                    // anonymous users must log in before suggesting a question
                    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();

                                    Intent i = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("whereICome", "CreateQuestionFragment");

                                    // Unlike the other branch, this uses the fragment's own
                                    // startActivity, but keeps the same flag and extra.
                                    startActivity(i);
                                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                                    activity.startQuestionsFragment();
                                    break;

                                // Cancel leaves without logging in and returns to the questions,
                                // like the other paths.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                                    activity.startQuestionsFragment();
                                    break;
                            }
                        }
                    };

                    // Both buttons share one listener, which tells them apart by its which
                    // argument.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle("Intratables")
                            .setMessage("Necesitas estar logueado para sugerir una pregunta\n")
                            .setPositiveButton("Log in", dialogClickListener)
                            .setNegativeButton("Cancelar", dialogClickListener);

                    builder.show();

                }




            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host is not a MainActivity.
        this.activity = (MainActivity) activity;
    }
}
