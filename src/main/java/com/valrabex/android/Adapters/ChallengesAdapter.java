/*
 * Builds one list row per challenge, seen from the logged-in user's side: the rival's name and
 * picture, both correct-answer counts with the user's own count in the user field, the round, the
 * turn marker and either the result or the time left. getView picks the side and the turn, then
 * calls setTimeToFinishOrWinner, which can disable the row again. Pictures load through one Volley
 * ImageLoader shared by every row, and every row needs ParseUser.getCurrentUser() to be non-null.
 */
package com.valrabex.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valrabex.android.Activities.AllChallengesActivity;
import com.valrabex.android.Cache.BitmapLruCache;
import com.valrabex.android.R;
import com.valrabex.android.Views.RowChallengeView;

import java.util.Date;
import java.util.List;

public class ChallengesAdapter extends ArrayAdapter<ParseObject> {

	/**
	 * This is the same list object the superclass was given, and getView reads rows from it by
	 * position.
	 */
	private final List<ParseObject> challenges;
	private final Context context;
	private final AllChallengesActivity activity;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;
	
	public ChallengesAdapter(Context context, int resource, List<ParseObject> objects, Activity activity) {
		super(context, resource, objects);
		this.challenges = objects;
		this.context = context;
		// Throws ClassCastException unless the caller's activity is an AllChallengesActivity.
		this.activity = (AllChallengesActivity) activity;
		mRequestQueue = Volley.newRequestQueue(this.context);
        // One queue and one bitmap cache serve the picture requests of every row.
        mImageLoader  = new ImageLoader(mRequestQueue, new BitmapLruCache());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// A fresh row is inflated on each call, so visibility and enabled state set below never
		// carry over from another challenge.
		final RowChallengeView ownView = (RowChallengeView) ((LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
		        R.layout.row_challenge_summary, null);
		final ParseObject currentChallenge = challenges.get(position);
		//USUARIOS
		final ParseUser guestUser = currentChallenge.getParseUser("guestUser");
		final ParseUser ownerUser = currentChallenge.getParseUser("ownerUser");
		
		// When the user is the guest, the counts swap: with ownerCorrectAnswers 3 and
		// guestCorrectAnswers 5, the user field shows 5 and the rival field shows 3. Any other
		// case, including a challenge with no guest yet, takes the owner branch.
		if(guestUser !=null && guestUser.getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())){
			//YO SOY GUESTUSER
			setRivalInfo(ownerUser, ownView);
			ownView.getTxtGuestCorrectas().setText(String.valueOf(currentChallenge.getInt("ownerCorrectAnswers")));
			ownView.getTxtUserCorrectas().setText(String.valueOf(currentChallenge.getInt("guestCorrectAnswers")));		
		}else{
			//YO SOY OWNERUSER
			ownView.getTxtGuestCorrectas().setText(String.valueOf(currentChallenge.getInt("guestCorrectAnswers")));
			ownView.getTxtUserCorrectas().setText(String.valueOf(currentChallenge.getInt("ownerCorrectAnswers")));
			
			if(guestUser !=null){
				setRivalInfo(guestUser, ownView);
			}else{
				//AUN NO HAY RIVAL
				ownView.getTxtGuestName().setText("Esperando un rival");
				ownView.getUserImage().setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
			      		R.drawable.nouser));
			}
		}
		
		//ROUNDS
		int round = currentChallenge.getInt("currentTurn");
		// Round 0 hides the label but keeps its space, while round 2 shows Ronda 2.
		if(round!=0){
			ownView.getTxtRound().setText("Ronda " + String.valueOf(round));
		}else{
			ownView.getTxtRound().setVisibility(View.INVISIBLE);
		}
		
		
		//TXT TURN
		ParseUser nextUserTurn = currentChallenge.getParseUser("userNextTurn");
		
		// Only a row where the user moves next is enabled, and a null next-turn user counts as the
		// other player's turn.
		if(nextUserTurn != null && ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(nextUserTurn.getObjectId())){
			//ES TU TURNO!
			ownView.getTxtYourTurn().setVisibility(View.VISIBLE);
			ownView.setRowDisabled(false);
		}else{
			//ES TURNO DEL OTRO
			ownView.getTxtYourTurn().setVisibility(View.INVISIBLE);
			ownView.setRowDisabled(true);
		}
		//SET TIME TO FINISH OR WINNER LOGIC
		setTimeToFinishOrWinner(currentChallenge, ownView);
			
		return ownView;
	}

	/**
	 * Runs after the turn logic, so a finished challenge ends disabled even on the user's turn. A
	 * set finishedAt means finished: a null winner shows the tie text, otherwise either the user
	 * is told they won or the winner's nombre is shown. An unfinished challenge shows expiresAt
	 * relative to now at minute resolution, or blank text when expiresAt is missing.
	 */
	private void setTimeToFinishOrWinner(ParseObject currentChallenge, RowChallengeView ownView){
		ParseUser winnerUser = currentChallenge.getParseUser("winnerUser");
		Date finishedAt = currentChallenge.getDate("finishedAt");
		if(finishedAt != null){
			//TERMINADO
			if(winnerUser != null){
				if(ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(winnerUser.getObjectId())){
					ownView.getTxtToFinish().setText("GANASTE");
				}else{
					ownView.getTxtToFinish().setText("GANÓ " + winnerUser.getString("nombre"));
				}
			}else{
				ownView.getTxtToFinish().setText("EMPATASTE");
			}
			ownView.setRowDisabled(true);
		}else{
			//EN CURSO
			Date date = currentChallenge.getDate("expiresAt");
			if(date != null){
				ownView.getTxtToFinish().setText("Expira "+DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS));
			}else{
				ownView.getTxtToFinish().setText("");
			}
		}
	}
	
	/**
	 * A null user gets only the placeholder picture and leaves the name text as it was, and a null
	 * or empty picture URL also falls back to the placeholder.
	 */
	private void setRivalInfo(ParseUser user, RowChallengeView ownView){
		if(user != null){
			ownView.getTxtGuestName().setText(user.getString("nombre"));
			String url = user.getString("profilePictureURL");
			if(url != null && !url.equalsIgnoreCase("")){
				ownView.getUserImage().setImageUrl(url, mImageLoader);
			}else{
				ownView.getUserImage().setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
	            		R.drawable.nouser));
			}
		}else{
			ownView.getUserImage().setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
            		R.drawable.nouser));
		}
	}
}
