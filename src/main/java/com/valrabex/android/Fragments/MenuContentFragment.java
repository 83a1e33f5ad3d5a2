/*
 * Builds the side menu from a MenuView and forwards each tapped entry's view id to the host's
 * MenuListener. It also enlarges and whitens the tapped entry while the others are reset. The
 * entry highlighted when the view is created comes from the string passed to setArguments(String),
 * so that string must be stored before onCreateView runs. The login entry is a normal menu option
 * for anonymous or absent users. For a registered user it becomes a log-out action that works only
 * when online.
 */
package com.valrabex.android.Fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.valrabex.android.Dialogs.NonConnectionDialog;
import com.valrabex.android.Interfaces.MenuListener;
import com.valrabex.android.MT.MTTextView;
import com.valrabex.android.Managers.GameManager;
import com.valrabex.android.Managers.ParseManager;
import com.valrabex.android.R;
import com.valrabex.android.Views.MenuView;

public class MenuContentFragment extends Fragment {
	/**
	 * Assigned in onAttach. Each click handler calls it, so the host activity must implement
	 * MenuListener.
	 */
	private MenuListener mListener;
	private MTTextView activitySelectedItem;
	/**
	 * Starts empty, which matches none of the five resource strings compared in setSelectedItem
	 * until setArguments(String) supplies one.
	 */
	private String whereIcome = "";
	private MenuView menuView;
	private MTTextView loginTextView;

	public MenuContentFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.menu_content, container, false);
		menuView = (MenuView) view;
		setSelectedItem();
		setListener(menuView.getTxtSuggest());
		loginTextView = menuView.getTxtLogin();

		// Anonymous users, and the login screen before anyone has logged in, get a login entry that
		// behaves like any other entry. Logged-in users see it relabelled as log out.
		if (ParseUser.getCurrentUser() == null || ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()))
            setListener(loginTextView);
        else{
            // The text is replaced, but the view keeps its id, so the host still receives the
            // login entry's id when log-out is chosen.
            loginTextView.setText("Cerrar Sesión");
            loginTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no connection the user stays logged in and only sees the no-connection
                    // dialog.
                    if (ParseManager.getInstance().isConnectedToInternet(getActivity().getBaseContext())) {
                        ParseUser.logOut();
                        // The continuation returns null and ignores the task's outcome, so success
                        // or failure of unmatching has no visible effect here.
                        GameManager.getInstance().unmatchUserToInstallation().continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                return null;
                            }
                        });
                        // The host is told about the same id as for a login tap, after the session
                        // has already been ended.
                        mListener.onOptionSelected(loginTextView.getId());
                        setColorsAndFontSize(loginTextView);
                    }
                    else {
                        NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                        nonConnectionDialog.setMessage("La conexión a Internet parece estar desactivada.");
                        nonConnectionDialog.show(getFragmentManager(), "Dialog");
                    }
                }
            });
        }

		setListener(menuView.getTxtRanking());
		setListener(menuView.getTxtResponder());
        setListener(menuView.getTxtConfig());
		setListener(menuView.getTxtDesafios());
        setActivityItemSelected();
		return view;
	}

	/**
	 * The passed view is captured as final and cast to MTTextView on click, so callers must pass
	 * MTTextView instances.
	 */
	public void setListener(final View view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onOptionSelected(view.getId());
				setColorsAndFontSize((MTTextView)view);
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement MenuListener fails here with a message naming the
			// activity, rather than later on the first click.
			mListener = (MenuListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Activity methods");
		}
	}

	/**
	 * Clears the look of every entry first, so only one entry appears selected. getDimension
	 * returns pixels, which is why the size unit is COMPLEX_UNIT_PX and no further scaling
	 * happens.
	 */
	public void setColorsAndFontSize(MTTextView menuItem) {
		menuView.resetAllColorsAndFonts();
		menuItem.setTextSize(TypedValue.COMPLEX_UNIT_PX ,getResources()
				.getDimension(R.dimen.LetterSize_Bigger));
		menuItem.setTextColor(Color.WHITE);
	}

	/**
	 * The comparison ignores case. If whereIcome matches none of the five strings, the previously
	 * chosen item is left unchanged.
	 */
	public void setSelectedItem() {
		if (whereIcome
				.equalsIgnoreCase(getString(R.string.activity_main)))
			activitySelectedItem = menuView.getTxtResponder();
		else if (whereIcome
				.equalsIgnoreCase(getString(R.string.activity_suggest_question)))
			activitySelectedItem = menuView.getTxtSuggest();
		else if (whereIcome
				.equalsIgnoreCase(getString(R.string.activity_login)))
			activitySelectedItem = menuView.getTxtLogin();
		else if (whereIcome
                .equalsIgnoreCase(getString(R.string.fragment_configuration)))
            activitySelectedItem = menuView.getTxtConfig();
		else if (whereIcome
                .equalsIgnoreCase(getString(R.string.activity_all_challenges)))
            activitySelectedItem = menuView.getTxtDesafios();
	}

	public void setActivityItemSelected() {
		setColorsAndFontSize(activitySelectedItem);
	}

	/**
	 * This overload takes a plain String and only stores it. It is unrelated to
	 * Fragment.setArguments(Bundle), and it survives nothing beyond this instance.
	 */
	public void setArguments(String whereIcome) {
		this.whereIcome = whereIcome;
	}

	public void setLoginVisibility(int i) {
		// loginTextView is set only in onCreateView, so calls made before the view exists are
		// ignored.
		if(loginTextView != null)
			loginTextView.setVisibility(i);
	}
}
