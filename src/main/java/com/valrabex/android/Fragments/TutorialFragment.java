/*
 * One tutorial page: the "position" int in the fragment's arguments picks the background image for
 * positions 0 to 2. Only position 2 shows a start button, which calls
 * TutorialActivity.onSkipClicked. Any other position keeps the plain layout with no background
 * change. Arguments must be set before the view is created, since getArguments is used without a
 * null check.
 */
package com.valrabex.android.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrabex.android.Activities.TutorialActivity;
import com.valrabex.android.R;

public class TutorialFragment extends Fragment {

    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        position = getArguments().getInt("position");

        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);

        switch (position) {
            case 0: {
                rootView.setBackgroundResource(R.drawable.tutorial_0);
                break;
            }
            case 1: {
                rootView.setBackgroundResource(R.drawable.tutorial_1);
                break;
            }
            // The start button is made visible only on this page. Its click needs the host to be a
            // TutorialActivity.
            case 2: {
                rootView.setBackgroundResource(R.drawable.tutorial_2);
                LinearLayout buttonStartPlaying = (LinearLayout) rootView.findViewById(R.id.start_playing);
                buttonStartPlaying.setVisibility(View.VISIBLE);
                buttonStartPlaying.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((TutorialActivity) getActivity()).onSkipClicked();
                    }
                });

                break;
            }
        }

        return rootView;
    }
}
