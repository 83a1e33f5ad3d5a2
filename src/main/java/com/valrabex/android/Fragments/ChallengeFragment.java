/*
 * Shows one question of a two-player challenge: the owner and guest cards, the question text and a
 * grid of candidate cells. It reports the player's first pick and its timing to the host listener.
 * setArguments must supply the politicians, question and challenge before the view is built,
 * because onCreateView reads all three at once. onResume starts the answer timer, a counted cell
 * click turns it into elapsed seconds for the listener, and the host then calls showSolution to
 * mark the cells. Profile pictures load through a Volley queue made for each view and stopped in
 * onDestroyView.
 */
package com.valrabex.android.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valrabex.android.Activities.AllChallengesActivity;
import com.valrabex.android.Cache.BitmapLruCache;
import com.valrabex.android.Interfaces.QuestionClickListener;
import com.valrabex.android.MT.MTCircularNetworkImageView;
import com.valrabex.android.MT.MTTextView;
import com.valrabex.android.R;
import com.valrabex.android.Views.AnswersView;
import com.valrabex.android.Views.QuestionView;

import java.util.List;

public class ChallengeFragment extends Fragment {

    /**
     * Inflated layout cast to QuestionView; every setter below finds its child views through it,
     * so none of them works before onCreateView has run.
     */
    private QuestionView rootView;
    private ParseObject question;
    private List<ParseObject> listPoliticians;
    private ParseObject challenge;


    private QuestionClickListener mListener;
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;



    /**
     * Holds the resume timestamp in seconds until a counted click overwrites it with the elapsed
     * seconds that are passed to the listener.
     */
    private long time;

    /**
     * Cell whose politician matches the question's "candidato". It also serves as the "not yet
     * answered" flag, since the first click clears it.
     */
    private AnswersView correctAnswer;
    /**
     * Copy of the correct cell kept by the counted click, so showSolution can still mark it after
     * correctAnswer has been cleared.
     */
    private AnswersView correctAnswerForChalenge = null;

    public ChallengeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (QuestionView) inflater.inflate(R.layout.fragment_challenge, container, false);

        // The queue and loader must exist before setUsersData runs, because it hands mImageLoader
        // to the profile image views.
        mRequestQueue = Volley.newRequestQueue(getActivity().getBaseContext());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());

        setUsersData();

        setQuestion();

        setPossibleAnswers();

        return rootView;
    }

    private void setUsersData() {
        ParseUser owner = challenge.getParseUser("ownerUser");
        if (owner != null) {
            setOwnerData(owner);
        }
        ParseUser guest = challenge.getParseUser("guestUser");
        if (guest != null) {
            setGuestData(guest);
        }

    }


    /**
     * Lays the cells out three per row: seven politicians, for example, start rows at i = 0, 3 and
     * 6, and the last row holds one cell. The first row gets the larger Margin_25 top padding and
     * later rows get Margin_5. An empty list adds no rows.
     */
    private void setPossibleAnswers() {
        LinearLayout possibleAnswersLayout = rootView.getPossibleAnswers();
        LinearLayout row = null;
        for (int i = 0; i < listPoliticians.size(); i++) {
            // three answers per row
            if (i%3 == 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                row = new LinearLayout(getActivity().getBaseContext());
                row.setLayoutParams(params);
                int px;
                if (i == 0) {
                    px = (int) getResources().getDimension(R.dimen.Margin_25);
                }else {
                    px = (int) getResources().getDimension(R.dimen.Margin_5);
                }
                row.setPadding(0, px, 0, 0);
                possibleAnswersLayout.addView(row);
            }

            LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AnswersView answerView = (AnswersView) inflater.inflate(R.layout.cell_answers, null);
            final ParseObject politician = listPoliticians.get(i);
            // Matches by object id. If no politician matches, correctAnswer stays null and no
            // click is ever reported.
            if (politician.getObjectId().equals(question.getParseObject("candidato").getObjectId())) {
                correctAnswer = answerView;
            }
            setCell(answerView, politician);
            row.addView(answerView);
        }
    }


    /**
     * Fills one cell with the full name and the "foto" picture, and wires the click that reports
     * the answer.
     */
    private void setCell(final AnswersView answerView, final ParseObject politician) {
        answerView.getTextView().setText(politician.getString("nombre") + " " + politician.getString("apellido"));
        ParseFile fileImage = politician.getParseFile("foto");

        // The picture is fetched in the background. The callback decodes the bytes into the cell
        // image, or logs the error and leaves the image unset.
        fileImage.getDataInBackground(new GetDataCallback() {


            @Override
            public void done(byte[] bytes, ParseException e) {
                if (e != null ) {
                    // Error retrieving the ParseFile.
                    Log.d("ParseImage err: ", e.toString());
                }
                else {
                    // Take the image data, decode it into a Bitmap, and assign the Bitmap to the answer's image view.
                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    answerView.getImageView().setImageBitmap(bmp);

                }

            }

        });
        answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only the first selection counts
                if (correctAnswer != null) {
                    // Correctness is recomputed from this cell's politician, not by comparing the
                    // clicked view with correctAnswer.
                    boolean correct = politician.getObjectId().equals(question.getParseObject("candidato").getObjectId());
                    // The answer is reported only when hiddeMenu returns true; resumed at 1000 s
                    // and clicked at 1012 s, time becomes 12. Either way the click consumes
                    // correctAnswer, so later clicks report nothing.
                    if (mListener.hiddeMenu()) {
                        time = ((System.currentTimeMillis() / 1000) - time);
                        mListener.onChallengeAnswerSelected(correct,time,challenge,question, answerView);
                    }
                    // Saves the correct cell before correctAnswer is cleared, for showSolution.
                    correctAnswerForChalenge = correctAnswer;
                }
                correctAnswer = null;
            }
        });
    }

    /**
     * The host calls this after a counted click. A right pick gets the correct circle. A wrong
     * pick gets the incorrect circle, and the cell saved in correctAnswerForChalenge gets the
     * correct one, so that field must have been set by the click.
     */
    public void showSolution(boolean isCorrect, AnswersView answerView) {
        if (isCorrect) {
            setSolutionImage(isCorrect, answerView);
        }else {
            setSolutionImage(isCorrect, answerView);
            setSolutionImage(!isCorrect,correctAnswerForChalenge);
        }
    }
    /**
     * Chooses the circle drawable by isCorrect and makes the overlay visible on the cell.
     */
    private void setSolutionImage(boolean isCorrect, AnswersView answerView) {
        if (isCorrect) {
            answerView.getTicOrCross().setImageResource(R.drawable.circle_correcto);
            answerView.getTicOrCross().setVisibility(View.VISIBLE);
            answerView.getImageView().invalidate();
        }else {
            answerView.getTicOrCross().setImageResource(R.drawable.circle_incorrecto);
            answerView.getTicOrCross().setVisibility(View.VISIBLE);
            answerView.getImageView().invalidate();
        }
    }

    /**
     * Sets the question text and the continue button. The author row is shown only when the
     * question has a "usuario".
     */
    private void setQuestion() {
        rootView.getTextViewQuestion().setText(question.getString("texto"));
        rootView.getButtonContinue().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is made unclickable before the host is notified, so further taps
                // don't reach onContinueClicked again.
                if (mListener.hiddeMenu()) {
                    rootView.getButtonContinue().setClickable(false);
                    mListener.onContinueClicked();
                }
            }
        });
        ParseUser user = question.getParseUser("usuario");
                if (user != null) {
                    rootView.getLayoutAuthor().setVisibility(View.VISIBLE);
                    rootView.getTextViewAuthor().setText(user.getString("nombre"));
                }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement QuestionClickListener; any other activity fails attachment
            // with a ClassCastException naming it.
            mListener = (QuestionClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Activity methods");
        }

    }

    /**
     * Lets the host show or hide the continue button; the view must already be built.
     */
    public void continueButtonVisibility(int visibility) {
        rootView.getButtonContinue().setVisibility(visibility);
    }


    /**
     * Overload distinct from Fragment.setArguments(Bundle). The values are kept in fields only and
     * must be set before onCreateView reads them.
     */
    public void setArguments(List<ParseObject> listPoliticians, ParseObject question, ParseObject challenge) {
        this.question = question;
        this.listPoliticians = listPoliticians;
        this.challenge = challenge;
    }

    /**
     * Fills the first user card. It sets the name if present. It loads the profile picture from
     * "profilePictureURL" through mImageLoader, or the nouser drawable when the URL is null or
     * empty. It writes a score line only when a "nivel" is set: 120 points and level name L give
     * "120 puntos (L)".
     */
    public void setOwnerData(ParseUser user) {
        MTTextView textViewOwner = (MTTextView) rootView.findViewById(R.id.textView_user1);
        String userName = user.getString("nombre");
        if (userName != null) {
            textViewOwner.setText(userName);
        }
        MTCircularNetworkImageView imageView = (MTCircularNetworkImageView) rootView.findViewById(R.id.user_image1);
        String url = user.getString("profilePictureURL");
        if (url != null && !url.equalsIgnoreCase("")) {
            imageView.setImageUrl(url, mImageLoader);
        }else {
            imageView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getBaseContext().getResources(),
                    R.drawable.nouser));
        }
        MTTextView textViewScoreOwner = (MTTextView) rootView.findViewById(R.id.textView_score_user1);
        ParseObject level = user.getParseObject("nivel");
        int puntos = user.getInt("puntos");
        if (level != null) {
            textViewScoreOwner.setText(String.valueOf(puntos) + " puntos (" + level.getString("nombre") + ")");
        }
    }

    /**
     * Same steps as setOwnerData, applied to the second card's views.
     */
    public void setGuestData(ParseUser user) {
        MTTextView textViewGuest = (MTTextView) rootView.findViewById(R.id.textView_user2);
        String userName = user.getString("nombre");
        if (userName != null) {
            textViewGuest.setText(userName);
        }
        MTCircularNetworkImageView imageView = (MTCircularNetworkImageView) rootView.findViewById(R.id.user_image2);
        String url = user.getString("profilePictureURL");
        if (url != null && !url.equalsIgnoreCase("")) {
            imageView.setImageUrl(url, mImageLoader);
        }else {
            imageView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getBaseContext().getResources(),
                    R.drawable.nouser));
        }
        MTTextView textViewScore = (MTTextView) rootView.findViewById(R.id.textView_score_user2);
        ParseObject level = user.getParseObject("nivel");
        int puntos = user.getInt("puntos");
        if (level != null) {
            textViewScore.setText(String.valueOf(puntos) + " puntos (" + level.getString("nombre") + ")");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue made in onCreateView goes with the view whose pictures it loads.
        mRequestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fm = getFragmentManager();
        // The host must hold a MenuContentFragment under the custom_menu_fragment tag and be an
        // AllChallengesActivity. This code marks the all-challenges menu item and sets up the
        // action bar for a challenge.
        MenuContentFragment content = (MenuContentFragment ) fm.findFragmentByTag(getString(R.string.custom_menu_fragment));
        content.setArguments(getString(R.string.activity_all_challenges));
        content.setSelectedItem();
        AllChallengesActivity a = (AllChallengesActivity) getActivity();
        a.setMenuDisabled(true);
        a.setShareButtonVisibility(View.VISIBLE);
        a.setRefreshVisibility(View.GONE);
        a.setMenuButtonVisibility(View.GONE);
        // currentTurn is shown plus one, so a stored 0 reads as round 1 of questionsCount.
        a.setRoundsVisibility(View.VISIBLE,challenge.getInt("currentTurn") + 1, challenge.getInt("questionsCount"));
        a.setCustomActionBarForChallenges();
        // start of the answer timer, in seconds
        time = System.currentTimeMillis() / 1000;
    }
}
