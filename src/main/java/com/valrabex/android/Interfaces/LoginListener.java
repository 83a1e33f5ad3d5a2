/*
 * Callbacks for each sign-in route: Facebook, Twitter, Parse login or sign-up, and guest.
 */
package com.valrabex.android.Interfaces;

import com.parse.ParseUser;

public interface LoginListener {

    void onFacebookLogin();

    void onTwitterLogin();

    void onParseLogin(final String user, final String password);

    void onParseSignUp(ParseUser user);

    void onGuestLogin();
}
