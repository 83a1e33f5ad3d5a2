/*
 * Shows a two-button screen that either returns the host MainActivity to its questions or leads
 * the user toward challenges. A registered user goes straight to the challenges screen. An
 * anonymous user is asked to log in first. Every path through the challenge button also calls
 * startQuestionsFragment and then pops the fragment back stack. The host activity reference is
 * captured in onAttach, so both click handlers depend on the fragment being attached to a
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
import com.valrabex.android.Activities.AllChallengesActivity;
import com.valrabex.android.Activities.LoginActivity;
import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.R;

public class MakeChalengeFragment extends Fragment {

    /**
     * Set in onAttach and read only by the click handlers, which cannot fire before the view
     * exists, so it is never read before assignment.
     */
    private MainActivity activity;

    public MakeChalengeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView =  inflater
                .inflate(R.layout.fragment_make_chalenge, container, false);
        LinearLayout buttonContinuePlaying = (LinearLayout) rootView.findViewById(R.id.dialog_continue_playing);
        final LinearLayout buttonMakeChalenge = (LinearLayout) rootView.findViewById(R.id.dialog_create_chalenge);
        buttonContinuePlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startQuestionsFragment();
            }
        });
        buttonMakeChalenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An anonymous-linked user takes the else branch. Any other current user is sent
                // to the challenges screen.
                if(!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())){
                    Intent intent = new Intent(getActivity(), AllChallengesActivity.class);
                    // Tags the launch with this fragment's name under the key whereICome, the same
                    // key used in the login branch.
                    intent.putExtra("whereICome", "MakeChalengeFragment");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    activity.startQuestionsFragment();
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the two buttons registered on the builder below reach this
                            // listener, so any other `which` value falls through and does nothing.
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    Intent intent = new Intent(getActivity().getBaseContext(), LoginActivity.class);
                                    intent.putExtra("whereICome", "MakeChalengeFragment");
                                    startActivity(intent);
                                    // Whether the user chooses to log in or cancels, the host is
                                    // switched back to questions once the choice is made.
                                    activity.startQuestionsFragment();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    activity.startQuestionsFragment();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Intratables")
                            .setMessage("Necesitas estar logueado para acceder a desafíos\n")
                            .setPositiveButton("Log in", dialogClickListener)
                            .setNegativeButton("Cancelar", dialogClickListener).show();
                }
                // This runs as soon as the button is tapped, right after the dialog is shown and
                // before the user answers it. The back stack is therefore popped on both branches,
                // whatever the dialog outcome.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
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
        // The cast throws ClassCastException if the host is not a MainActivity. The fragment is
        // only usable inside that activity.
        this.activity = (MainActivity) activity;
    }
}
