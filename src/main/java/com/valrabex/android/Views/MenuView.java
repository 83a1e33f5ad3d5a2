/*
 * A side menu of six text entries bound by id after inflation. Callers get each entry through its
 * getter, for example to attach handlers. resetAllColorsAndFonts puts every entry back to one
 * shared size and color, undoing any per-entry styling done elsewhere.
 */
package com.valrabex.android.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.valrabex.android.MT.MTTextView;
import com.valrabex.android.R;

public class MenuView extends LinearLayout {

    /**
     * Bound in onFinishInflate. They are null before it, so resetAllColorsAndFonts needs an
     * inflated menu.
     */
    private MTTextView txtLogin;
    private MTTextView txtRanking;
    private MTTextView txtResponder;
    private MTTextView txtSuggest;
    private MTTextView txtConfig;
    private MTTextView txtDesafios;

    public MenuView(Context context) {
        super(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        txtLogin = (MTTextView) findViewById(R.id.menu_txtLogin);
        txtRanking = (MTTextView) findViewById(R.id.menu_txtRanking);
        txtResponder = (MTTextView) findViewById(R.id.menu_txtResponder);
        txtSuggest = (MTTextView) findViewById(R.id.menu_txtSugerirPregunta);
        txtConfig = (MTTextView) findViewById(R.id.menu_txtConfig);
        txtDesafios = (MTTextView) findViewById(R.id.menu_txtDesafios);
    }

    public MTTextView getTxtResponder() {
        return txtResponder;
    }

    public MTTextView getTxtRanking() {
        return txtRanking;
    }

    public MTTextView getTxtSuggest() {
        return txtSuggest;
    }

    public MTTextView getTxtLogin() {
        return txtLogin;
    }

    public MTTextView getTxtConfig() {
        return txtConfig;
    }

    public MTTextView getTxtDesafios() {
        return txtDesafios;
    }

    /**
     * Applies the same big letter size and the same grey to all six entries. getDimension already
     * returns pixels, so the size is passed with COMPLEX_UNIT_PX. Without that unit, setTextSize
     * would treat the number as sp and scale it a second time.
     */
    public void resetAllColorsAndFonts() {
        txtLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.LetterSize_Big));
        txtLogin.setTextColor(Color.parseColor("#9298a3"));
        txtRanking.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.LetterSize_Big));
        txtRanking.setTextColor(Color.parseColor("#9298a3"));
        txtResponder.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.LetterSize_Big));
        txtResponder.setTextColor(Color.parseColor("#9298a3"));
        txtSuggest.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.LetterSize_Big));
        txtSuggest.setTextColor(Color.parseColor("#9298a3"));
        txtConfig.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.LetterSize_Big));
        txtConfig.setTextColor(Color.parseColor("#9298a3"));
        txtDesafios.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.LetterSize_Big));
        txtDesafios.setTextColor(Color.parseColor("#9298a3"));
    }

}
