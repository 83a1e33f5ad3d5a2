/*
 * Shows a level-up screen with the score and the new level name, and returns to the questions when
 * continue is tapped. The values come from setCustomArguments, which must run before onCreateView.
 * When the level equals maxLvl, ignoring case, the title switches to the top-level message. The
 * host must be a MainActivity.
 */
package com.valrabex.android.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.MT.MTTextView;
import com.valrabex.android.R;

public class LevelUpFragment extends Fragment {

    private MainActivity activity;

    private String level = "";
    private int score = 0;
    private String maxLvl = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_level_up , container, false);

        MTTextView scoreTxt = (MTTextView) v.findViewById(R.id.level_up_score);
        // A score of 350, for example, shows "350 puntos!".
        scoreTxt.setText(String.valueOf(score) + " puntos!");

        MTTextView nameTxt = (MTTextView) v.findViewById(R.id.level_up_name);
        nameTxt.setText(level);

        MTTextView titleTxt = (MTTextView) v.findViewById(R.id.level_up_title);
        if (level.equalsIgnoreCase(maxLvl)){
            titleTxt.setText("Ahora compet\u00ed por ser el mejor y ganar!");
        }

        LinearLayout buttonContinue = (LinearLayout) v.findViewById(R.id.button_continueToQuestion);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startQuestionsFragment();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Kept in fields only, so it must be called before the view is created for the values to show.
     */
    public void setCustomArguments (String level, int score, String maxLvl) {
        this.level = level;
        this.score = score;
        this.maxLvl = maxLvl;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException for any other host.
        this.activity = (MainActivity) activity;
    }

}
