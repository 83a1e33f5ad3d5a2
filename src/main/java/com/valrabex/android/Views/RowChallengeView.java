/*
 * Wraps one challenge-list row: once XML inflation finishes, it finds each label and the user
 * image by id and keeps them in fields. Callers fill the row through the getters, and
 * setRowDisabled switches it between a muted and an active color scheme. Both the getters and
 * setRowDisabled rely on onFinishInflate having run first.
 */
package com.valrabex.android.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valrabex.android.MT.MTCircularNetworkImageView;
import com.valrabex.android.MT.MTTextView;
import com.valrabex.android.R;

public class RowChallengeView extends LinearLayout {

    private MTCircularNetworkImageView userImage;

    /**
     * These labels are null until onFinishInflate assigns them; txtTu and txtRival have no getters
     * and are used only by setRowDisabled.
     */
    private MTTextView txtTu, txtGuestName, txtYourTurn, txtRound,
            txtRival, txtToFinish, txtUserCorrectas, txtGuestCorrectas;

    /**
     * No constructor inflates or looks anything up, so the fields are set only when the framework
     * calls onFinishInflate after inflating this view from XML.
     */
    public RowChallengeView(Context context) {
        super(context);
    }

    public RowChallengeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each cast assumes the id names a view of that exact type inside this layout; a wrong
        // type throws ClassCastException, and a missing id leaves the field null.
        this.userImage = ((MTCircularNetworkImageView) findViewById(R.id.user_image));
        this.txtGuestName = ((MTTextView) findViewById(R.id.textView_guest));
        this.txtRound = ((MTTextView) findViewById(R.id.textView_round));
        this.txtToFinish = ((MTTextView) findViewById(R.id.textView_time_to_finish));
        this.txtUserCorrectas = ((MTTextView) findViewById(R.id.textView_tu_respuestas));
        this.txtGuestCorrectas = ((MTTextView) findViewById(R.id.textView_rival_respuestas));
        this.txtYourTurn = ((MTTextView) findViewById(R.id.textView_your_turn));
        this.txtTu = ((MTTextView) findViewById(R.id.textView_you));
        this.txtRival = ((MTTextView) findViewById(R.id.textView_rival));
    }

    public MTCircularNetworkImageView getUserImage() { return userImage; }

    public MTTextView getTxtGuestCorrectas() {
        return txtGuestCorrectas;
    }

    public MTTextView getTxtGuestName() {
        return txtGuestName;
    }

    public MTTextView getTxtRound() {
        return txtRound;
    }

    public MTTextView getTxtToFinish() {
        return txtToFinish;
    }

    public MTTextView getTxtUserCorrectas() {
        return txtUserCorrectas;
    }

    public MTTextView getTxtYourTurn() {
        return txtYourTurn;
    }

    /**
     * Disabled paints seven labels one shared color and sets the image to 0.85 opacity; enabled
     * gives those same seven labels their own colors. txtYourTurn is recolored in neither branch.
     */
    public void setRowDisabled(boolean disabled) {
        if (disabled) {
            txtGuestCorrectas.setTextColor(Color.parseColor("#738199"));
            txtGuestName.setTextColor(Color.parseColor("#738199"));
            txtRound.setTextColor(Color.parseColor("#738199"));
            txtToFinish.setTextColor(Color.parseColor("#738199"));
            txtUserCorrectas.setTextColor(Color.parseColor("#738199"));

            txtRival.setTextColor(Color.parseColor("#738199"));
            txtTu.setTextColor(Color.parseColor("#738199"));

            this.userImage.setAlpha(0.85f);
        } else {

            txtGuestCorrectas.setTextColor(Color.parseColor("#00C0F6"));

            txtGuestName.setTextColor(Color.parseColor("#FFFFFF"));
            txtRound.setTextColor(Color.parseColor("#FFFFFF"));
            txtToFinish.setTextColor(Color.parseColor("#DEAA3A"));
            txtUserCorrectas.setTextColor(Color.parseColor("#DEAA3A"));
            txtRival.setTextColor(Color.parseColor("#FFFFFF"));
            txtTu.setTextColor(Color.parseColor("#FFFFFF"));

            // Alpha 1 reverses the 0.85 set in the disabled branch, so toggling repeatedly never
            // compounds the dimming.
            this.userImage.setAlpha(1f);
        }
    }
}
