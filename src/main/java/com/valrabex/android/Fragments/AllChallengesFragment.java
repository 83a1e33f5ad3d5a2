/*
 * Shows the user's ongoing and finished challenges in two lists inside one scroll view and keeps
 * them current. setCustomArguments must run before onCreateView, because each ChallengesAdapter is
 * built on the list it supplies, and refreshData later replaces the contents through those
 * adapters. onResume sets up the host AllChallengesActivity's action bar and starts a 40-second
 * refresh loop that onPause stops. Tapping an ongoing challenge opens its next question only on
 * the user's turn.
 */
package com.valrabex.android.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valrabex.android.Activities.AllChallengesActivity;
import com.valrabex.android.Adapters.ChallengesAdapter;
import com.valrabex.android.Dialogs.NonConnectionDialog;
import com.valrabex.android.MT.MTExpandedListView;
import com.valrabex.android.R;

import java.util.List;

public class AllChallengesFragment extends Fragment {

	private MTExpandedListView lvCurrentChallenges;
	private MTExpandedListView lvFinishedChallenges;
	private ChallengesAdapter currentAdapter;
	private ChallengesAdapter finishedAdapter;
	private List<ParseObject> currentList;
	private List<ParseObject> historyList;
	private ScrollView scrollView;
	private AllChallengesActivity mListener;

	/**
	 * A new handler is created on each resume, and its runnable reposts itself until the fragment
	 * stops being visible.
	 */
	private Handler mHandler;
	private Runnable mRunnable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_all_challenges,
				container, false);

		LinearLayout start = (LinearLayout) rootView
				.findViewById(R.id.buton_create_challenge);
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks act only when hiddeMenu() returns true.
				if (mListener.hiddeMenu())
					mListener.startChallengeFragment();

			}
		});

		lvCurrentChallenges = (MTExpandedListView) rootView
				.findViewById(R.id.lvCurrentchallenges);
		lvCurrentChallenges.setExpanded(true);
		currentAdapter = new ChallengesAdapter(getActivity().getBaseContext(),
				R.layout.row_challenge_summary, currentList, getActivity());
		lvCurrentChallenges.setAdapter(currentAdapter);
		lvCurrentChallenges.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mListener.hiddeMenu()) {

					// currentList is the same list the current adapter was built on, so the
					// position matches the tapped row.
					ParseObject challenge = currentList.get(position);
					ParseUser nextUser = (ParseUser) challenge.get("userNextTurn");
					if (nextUser != null
							&& ParseUser.getCurrentUser().getObjectId()
									.equalsIgnoreCase(nextUser.getObjectId())) {
						((AllChallengesActivity) getActivity())
								.getNextChallengeQuestion(challenge, false);
					} else {
						// The connection dialog is reused here only to show the not-your-turn
						// message, with its default dismiss button.
						NonConnectionDialog dialog = new NonConnectionDialog();
						dialog.setMessage("No es tu turno.");
						dialog.show(getFragmentManager(), "Dialog");
					}

				}

			}
		});

		lvFinishedChallenges = (MTExpandedListView) rootView
				.findViewById(R.id.lvFinishedChalenges);
		lvFinishedChallenges.setExpanded(true);

		finishedAdapter = new ChallengesAdapter(getActivity().getBaseContext(),
				R.layout.row_challenge_summary, historyList, getActivity());
		lvFinishedChallenges.setAdapter(finishedAdapter);
		scrollView = (ScrollView) rootView
				.findViewById(R.id.scrollview_allchallenges);
		// Starts at the top of the scroll view that holds both lists.
		scrollView.fullScroll(ScrollView.FOCUS_UP);

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must be an AllChallengesActivity, otherwise a ClassCastException with a
			// clearer message is thrown.
			mListener = (AllChallengesActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Activity methods");
		}
	}

	/**
	 * Note the parameter order: history first, then current.
	 */
	public void setCustomArguments(List<ParseObject> historyList,
			List<ParseObject> currentList) {
		this.currentList = currentList;
		this.historyList = historyList;
	}

	@Override
	public void onResume() {
		FragmentManager fm = getFragmentManager();
		// Assumes the menu fragment is already added under this tag, and its selection is then set
		// to this screen.
		MenuContentFragment content = (MenuContentFragment) fm
				.findFragmentByTag(getString(R.string.custom_menu_fragment));
		content.setArguments(getString(R.string.activity_all_challenges));
		content.setSelectedItem();
		super.onResume();

		final AllChallengesActivity activity = (AllChallengesActivity) getActivity();
		activity.setCustomActionBarForChallenges();
		activity.setMenuDisabled(false);
		activity.setShareButtonVisibility(View.GONE);
		activity.setRefreshVisibility(View.VISIBLE);
		activity.setMenuButtonVisibility(View.VISIBLE);
		activity.setRoundsVisibility(View.GONE, 0, 1);
		activity.setRefreshListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.takeAllChallenges();
			}
		});
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		setAutoRefresh();
	}

	public void refreshData(List<ParseObject> historyList,
			List<ParseObject> currentList) {
		// Contents are replaced in both adapters, then both lists are redrawn and scrolled back to
		// the top.
		finishedAdapter.clear();
		finishedAdapter.addAll(historyList);
		currentAdapter.clear();
		currentAdapter.addAll(currentList);
		finishedAdapter.notifyDataSetChanged();
		currentAdapter.notifyDataSetChanged();
		scrollView.fullScroll(ScrollView.FOCUS_UP);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes pending refresh posts so that none fire while the fragment is paused.
		unSetAutoRefresh();
	}

	private void setAutoRefresh() {
		mHandler = new Handler();
		mRunnable = new Runnable() {

			@Override
			public void run() {
				// A hidden fragment neither refreshes nor reposts, which ends the loop until the
				// next resume. For example, after a resume at 0 s it refreshes at 40 s, 80 s and
				// so on.
				if (isVisible()) {
					((AllChallengesActivity) getActivity())
							.takeAllChallenges();
					mHandler.postDelayed(this, 40000);
				}
			}
		};
		mHandler.postDelayed(mRunnable, 40000);

	}

	private void unSetAutoRefresh() {
		// Relies on mHandler and mRunnable set by the setAutoRefresh call in onResume.
		mHandler.removeCallbacks(mRunnable);
	}

}
