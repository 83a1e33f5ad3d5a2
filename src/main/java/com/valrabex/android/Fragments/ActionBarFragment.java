package com.valrabex.android.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrabex.android.Activities.CustomActionBarActivity;
import com.valrabex.android.Activities.SuggestQuestionActivity;
import com.valrabex.android.R;

/**
 * The custom action bar. CustomActionBarActivity looks its views up by id to show or hide them;
 * this fragment wires the clicks that stay the same on every screen. The refresh button is wired
 * by the screen that shows it (setRefreshListener).
 */
public class ActionBarFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_action_bar, container, false);

        final View menu = rootView.findViewById(R.id.imageView_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's tag is "CLOSE" while the menu is open.
                boolean open = "CLOSE".equalsIgnoreCase(String.valueOf(menu.getTag()));
                getCustomActivity().moveMenuDown(!open);
            }
        });

        rootView.findViewById(R.id.imageView_menu_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM,
                        StatisticsDialogFragment.saveImage(getActivity(), getCustomActivity().getSavedBitmap()));
                startActivity(Intent.createChooser(sharingIntent, "Share picture with..."));
            }
        });

        rootView.findViewById(R.id.imageView_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SuggestQuestionActivity) getActivity()).onBackPressedFromSuggestAnswer();
            }
        });

        rootView.findViewById(R.id.textView_menu_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SuggestQuestionActivity) getActivity()).onFormCompleted();
            }
        });

        return rootView;
    }

    private CustomActionBarActivity getCustomActivity() {
        return (CustomActionBarActivity) getActivity();
    }
}
