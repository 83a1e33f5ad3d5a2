/*
 * Row view for a list of suggested politicians that, once inflated, caches its single name
 * TextView so callers can set the text without repeating the lookup.
 */
package com.valrabex.android.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrabex.android.R;

public class SuggestedPoliticiansView extends LinearLayout {

    private TextView textViewPolitician;

    public SuggestedPoliticiansView(Context context) {
        super(context);
    }

    public SuggestedPoliticiansView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestedPoliticiansView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once after inflation; before that, getTextViewPolitician returns null.
        textViewPolitician = (TextView)findViewById(R.id.row_suggested_name);
    }

    public TextView getTextViewPolitician() {
        return textViewPolitician;
    }
}
