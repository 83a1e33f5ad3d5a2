/*
 * A horizontal cell for one answer option. After inflation it binds its answer image, its text and
 * a tick-or-cross image. It then sets its own layout params so that it takes a weighted third of
 * its parent's width. Callers fill the cell through the getters.
 */
package com.valrabex.android.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrabex.android.MT.MTTextView;
import com.valrabex.android.R;

public class AnswersView extends LinearLayout {

    private Context context;
    private ImageView imageView;
    private MTTextView textView;
    private ImageView ticOrCross;

    public AnswersView(Context context) {
        super(context);
        this.context = context;
    }

    public AnswersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AnswersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.imageView_respuesta);
        textView = (MTTextView) findViewById(R.id.textView_respuesta);
        ticOrCross = (ImageView) findViewById(R.id.imageview_possible_answer_image);

        // Zero width with a 0.33 weight lets three sibling cells split the row about evenly. These
        // params replace whatever the XML set for this view.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.33f);
        final int margin = (int) getResources().getDimension(R.dimen.Margin_3);
        lp.setMargins(margin, 0, margin, 0);

        this.setLayoutParams(lp);
        this.setGravity(Gravity.CENTER);
    }

    public MTTextView getTextView() {
        return textView;
    }

    /**
     * Only swaps the reference; the given view is not added to this layout.
     */
    public void setTextView(MTTextView textView) {
        this.textView = textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setTicOrCross(ImageView ticOrCross) {
        this.ticOrCross = ticOrCross;
    }

    public ImageView getTicOrCross() {
        return ticOrCross;
    }
}
