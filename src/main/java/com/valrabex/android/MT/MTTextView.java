/*
 * TextView that applies a typeface from TypefaceManager, defaulting to font_Light when no MyFonts
 * attribute is given, and lets callers switch among five named fonts later.
 */
package com.valrabex.android.MT;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrabex.android.R;

public class MTTextView extends TextView {

    /**
     * Kept so the setfont_ methods can resolve font name strings after construction.
     */
    private Context context;
    private String fontName;

    /**
     * No attributes are read in this constructor, so the font name passed to TypefaceManager is
     * null.
     */
    public MTTextView(Context context) {
        super(context);
        this.context = context;

        init(context);
    }

    public MTTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttr(context, attrs);
        this.context = context;

        init(context);
    }

    public MTTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttr(context, attrs);
        this.context = context;

        init(context);
    }

    private void init(Context context) {
        setTypeface(TypefaceManager.get(context, fontName));
    }

    /**
     * Reads MyFonts index 0, recycles the array in finally and falls back to the font_Light string
     * resource.
     */
    private void getAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MyFonts,
                0, 0);
        try {
            fontName = a.getString(0);
        } finally {
            if (a != null) a.recycle();
        }
        if (fontName == null)
            fontName = getResources().getString(R.string.font_Light);
    }

    /**
     * Each setter replaces the stored name with a string resource and reapplies the typeface at
     * once.
     */
    public void setfont_Bold() {
        fontName = context.getString(R.string.font_Bold);
        init(context);
    }

    public void setfont_Light() {
        fontName = context.getString(R.string.font_Light);
        init(context);
    }

    public void setfont_Book() {
        fontName = context.getString(R.string.font_Book);
        init(context);
    }

    public void setfont_Demi() {
        fontName = context.getString(R.string.font_Demi);
        init(context);
    }

    public void setfont_Medium() {
        fontName = context.getString(R.string.font_Medium);
        init(context);
    }
}
