/*
 * The login and sign-up form. onFinishInflate binds the tabs, input fields and buttons, and
 * underlines the guest link. changeSelection switches the form between its two modes by changing
 * the username row, hint, tab colors, confirm label and backgrounds. It then empties every field.
 * The getters let a controller attach listeners and read the input.
 */
package com.valrabex.android.Views;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valrabex.android.MT.MTEditText;
import com.valrabex.android.MT.MTTextView;
import com.valrabex.android.R;

public class LoginView extends LinearLayout {

    /**
     * All view fields are bound in onFinishInflate and stay null before it, so changeSelection and
     * the getters need an inflated layout.
     */
    private LinearLayout layoutUsername;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private LinearLayout buttonSignUp;
    private LinearLayout buttonLogin;
    private LinearLayout buttonFacebook;
    private LinearLayout buttonTwitter;
    private LinearLayout buttonConfirm;

    private MTTextView textViewConfirm;
    private MTTextView textLogin;
    private MTTextView textSignUp;
    private MTEditText textUsername;
    private MTEditText textEmail;
    private MTEditText textPassword;
    private MTTextView textViewGuest;

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        headerLayout = (LinearLayout) findViewById(R.id.layout_login_register_bar);
        contentLayout = (LinearLayout) findViewById(R.id.layout_login_content);
        buttonLogin = (LinearLayout) findViewById(R.id.button_login_login);
        buttonSignUp = (LinearLayout) findViewById(R.id.button_login_sign_up);
        textLogin = (MTTextView) findViewById(R.id.textView_login_login);
        textSignUp = (MTTextView) findViewById(R.id.textView_login_sign_up);
        layoutUsername = (LinearLayout) findViewById(R.id.editText_username_layout);
        textEmail = (MTEditText) findViewById(R.id.editText_useremail);
        textUsername = (MTEditText) findViewById(R.id.editText_username);
        textPassword = (MTEditText) findViewById(R.id.editText_userpassword);
        buttonFacebook = (LinearLayout) findViewById(R.id.button_facebook);
        buttonTwitter = (LinearLayout) findViewById(R.id.button_twitter);
        buttonConfirm = (LinearLayout) findViewById(R.id.button_confirm_login);
        textViewConfirm = (MTTextView) findViewById(R.id.textView_confirm_login);
        textViewGuest = (MTTextView) findViewById(R.id.textView_continue_as_guest);

        // The underline span covers the whole string, from index 0 to its length.
        SpannableString content = new SpannableString("Continuar sin cuenta");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textViewGuest.setText(content);
    }

    public LinearLayout getButtonLogin() {
        return buttonLogin;
    }

    public LinearLayout getButtonSignUp() {
        return buttonSignUp;
    }

    public LinearLayout getButtonFacebook() {
        return buttonFacebook;
    }

    public LinearLayout getButtonTwitter() {
        return buttonTwitter;
    }

    public LinearLayout getButtonConfirm() {
        return buttonConfirm;
    }

    public MTTextView getTextLogin() {
        return textLogin;
    }

    public MTTextView getTextSignUp() {
        return textSignUp;
    }

    public MTEditText getTextUsername() {
        return textUsername;
    }

    public MTEditText getTextEmail() {
        return textEmail;
    }

    public MTEditText getTextPassword() {
        return textPassword;
    }

    public MTTextView getTextViewConfirm() {
        return textViewConfirm;
    }

    public LinearLayout getLayoutUsername() {
        return layoutUsername;
    }


    /**
     * true selects login mode and false selects sign-up mode. The active tab's text turns white
     * and the other is greyed. The confirm label and the header and content drawables are swapped
     * to match the mode.
     */
    public void changeSelection(boolean isLogin) {
        if (isLogin) {

            // INVISIBLE rather than GONE keeps the row's space, so the fields below don't move
            // when the mode changes.
            layoutUsername.setVisibility(INVISIBLE);
            textUsername.setHint("Email");
            textSignUp.setTextColor(getResources().getColor(R.color.Grey_Button_Disabled));
            textLogin.setTextColor(getResources().getColor(R.color.White));
            textViewConfirm.setText("INGRESAR");
            headerLayout.setBackgroundResource(R.drawable.pico_off_login);
            contentLayout.setBackgroundResource(R.drawable.pico_on_login);
        } else {

            layoutUsername.setVisibility(VISIBLE);
            textUsername.setHint("Usuario");
            textLogin.setTextColor(getResources().getColor(R.color.Grey_Button_Disabled));
            textSignUp.setTextColor(getResources().getColor(R.color.White));
            textViewConfirm.setText("CREAR CUENTA");
            headerLayout.setBackgroundResource(R.drawable.pico_off_register);
            contentLayout.setBackgroundResource(R.drawable.pico_on_register);
        }
        // Runs on every call, even when the mode does not change, so switching tabs always starts
        // with empty fields.
        clearEditTexts();
    }


    /**
     * Empties the username, email and password fields.
     */
    private void clearEditTexts() {

        this.textUsername.setText("");
        this.textEmail.setText("");
        this.textPassword.setText("");
    }

    public MTTextView getTextViewGuest() {
        return textViewGuest;
    }
}
