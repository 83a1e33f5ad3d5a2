/*
 * Lets the user pick which candidate a typed question is about. Candidates' full names fill a
 * wheel picker, and when scrolling stops, the wheel's current item becomes the selected candidate.
 * That candidate's name is shown and their photo is loaded from Parse in the background.
 * setArguments must supply the question and a non-empty candidate list before the view is created,
 * since onCreateView selects index 0 straight away. getSuggestedQuestion packs the question text,
 * the current user and the chosen candidate into a new "Pregunta" object without saving it.
 */
package com.valrabex.android.Fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valrabex.android.Adapters.WheelPoliticiansAdapter;
import com.valrabex.android.R;
import com.valrabex.android.Views.SuggestAnswerView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class SuggestAnswerFragment extends Fragment {

    private SuggestAnswerView rootView;
    private String question;
    private ParseObject selectedPolitician;
    private List<ParseObject> politicians;

    public SuggestAnswerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout root must be a SuggestAnswerView for this cast and for the getters used
        // below.
        rootView = (SuggestAnswerView) inflater.inflate(R.layout.fragment_suggest_answer,
                container, false);


        rootView.getTextViewQuestion().setText(question);
        // Selecting index 0 before the wheel is built means a name and photo are shown from the
        // start, matching setCurrentItem(0) below.
        setSelectedPolitician(0);
        setSuggestedList();
        return rootView;
    }


    private void setSuggestedList() {
        // Setup the wheel numberPicker
        final WheelView wheelView = rootView.getNumberPicker();

        List<String> list = new ArrayList<String>();

        // Names are added in list order, so a wheel index maps directly to the same index in
        // politicians.
        for (ParseObject politician : politicians) {
            list.add(politician.getString("nombre") + " " + politician.getString("apellido"));
        }
        String[] array = list.toArray(new String[list.size()]);

        wheelView.setShadowColor(0, 0, 0);
        wheelView.setWheelBackground(R.drawable.blue_background_picker);
        wheelView.setVisibleItems(5);

        wheelView.setViewAdapter(new WheelPoliticiansAdapter(getActivity().getBaseContext(), R.layout.row_suggested_politicians, R.id.row_suggested_name, array));
        wheelView.setCurrentItem(0);

        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Selection is updated only when scrolling stops, so positions passed during a
                // fling start no photo loads.
                setSelectedPolitician(wheelView.getCurrentItem());
            }
        });
    }

    /**
     * selectedPolitician changes at once, while the photo arrives later. The index is captured so
     * that the callback can check whether the selection is still the same.
     */
    private void setSelectedPolitician(final int index) {

        selectedPolitician = politicians.get(index);
        rootView.getTextSuggestedPolitician().setText(
                selectedPolitician.getString("nombre") + " " + selectedPolitician.getString("apellido"));

        ParseFile politicianImage = selectedPolitician.getParseFile("foto");

        // Carga asincronica de la imagen del politico en el view
        politicianImage.getDataInBackground(new GetDataCallback() {

            // Example: pick index 0, then index 2 before photo 0 arrives. When photo 0 comes in,
            // politicians.get(0) is not the selected object (entry 2), so it is dropped.
            @Override
            public void done(byte[] data, com.parse.ParseException e) {
                if (e != null) {
                    Log.d("ParseImage err: ", e.toString());
                } else if (politicians.get(index) == selectedPolitician) {
                    // A photo that arrives after another candidate was picked is not shown.
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                    rootView.getPoliticianImage().setImageBitmap(bmp);
                }
            }

        });
    }


    /**
     * Builds a new object on every call. It relies on onCreateView having already set
     * selectedPolitician.
     */
    public ParseObject getSuggestedQuestion() {
        ParseObject sugestedQuestion = new ParseObject("Pregunta");

        sugestedQuestion.put("usuario", ParseUser.getCurrentUser());
        sugestedQuestion.put("texto", question);
        sugestedQuestion.put("candidato", selectedPolitician);

        return sugestedQuestion;
    }


    /**
     * Unlike Fragment.setArguments(Bundle), these values are kept only in fields.
     */
    public void setArguments(String selectedQuestion, List<ParseObject> politicians) {
        question = selectedQuestion;
        this.politicians = politicians;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A MenuContentFragment must be registered under the custom_menu_fragment tag, or the
        // lookup and cast below fail.
        FragmentManager fm = getFragmentManager();
        MenuContentFragment content = (MenuContentFragment) fm.findFragmentByTag(
                getString(R.string.custom_menu_fragment));
        content.setArguments(getString(R.string.activity_suggest_question));
        content.setSelectedItem();
    }
}
