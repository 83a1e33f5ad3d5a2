/*
 * Login and sign-up screen that collects e-mail, password and name and passes them to the host's
 * LoginListener. The Login and Sign up buttons switch LoginView's selection and rebind the shared
 * confirm button through setParseUserLogin. The one confirm button therefore logs in or signs up
 * depending on the last choice, starting in login mode. The Facebook, Twitter and guest buttons go
 * straight to the listener.
 */
package com.valrabex.android.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.parse.ParseUser;
import com.valrabex.android.Interfaces.LoginListener;
import com.valrabex.android.R;
import com.valrabex.android.Views.LoginView;

public class LoginFragment extends Fragment {

    private LoginListener mListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final LoginView rootView = (LoginView) inflater.inflate(R.layout.fragment_login, container, false);

        // Confirm is bound in login mode before either choice is tapped.
        setParseUserLogin(rootView,true);

        rootView.getButtonLogin().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.changeSelection(true);
                setParseUserLogin(rootView,true);

            }
        });

        rootView.getButtonSignUp().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.changeSelection(false);
                setParseUserLogin(rootView,false);
            }
        });

        rootView.getButtonFacebook().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFacebookLogin();
            }
        });

        rootView.getButtonTwitter().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTwitterLogin();
            }
        });

        rootView.getTextViewGuest().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGuestLogin();

            }
        });

        // The keyboard's Go action on the password field acts as a confirm tap. Returning false
        // lets the editor's default handling run as well.
        rootView.getTextPassword().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    rootView.getButtonConfirm().performClick();
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Each call replaces the confirm listener, so only the handler for the chosen mode is active.
     */
    private void setParseUserLogin(final LoginView rootView, boolean login) {
        if (!login) {
            rootView.getButtonConfirm().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the e-mail doubles as the username
                    ParseUser user = new ParseUser();
                    user.setUsername(rootView.getTextEmail().getText().toString());
                    user.setPassword(rootView.getTextPassword().getText().toString());
                    user.setEmail(rootView.getTextEmail().getText().toString());
                    // The text of the username field is stored under "nombre" instead.
                    user.put("nombre",rootView.getTextUsername().getText().toString());
                    // The new ParseUser is handed to the listener; nothing here signs it up.
                    mListener.onParseSignUp(user);
                }
            });
        } else {
            rootView.getButtonConfirm().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login sends the e-mail field as the username, matching how sign-up fills the
                    // user.
                    mListener.onParseLogin(rootView.getTextEmail().getText().toString(),
                            rootView.getTextPassword().getText().toString());
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement LoginListener, or attaching throws a ClassCastException.
            mListener = (LoginListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Activity methods");
        }

    }
}
