/*
 * EditText that sets its typeface through TypefaceManager, using a font name from the MyFonts
 * styled attribute with font_Book as the default, and that turns some keyboard actions into Send.
 */
package com.valrabex.android.MT;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.valrabex.android.R;

public class MTEditText extends EditText {

    private String fontName;

    /**
     * No attribute set is read here, so TypefaceManager.get receives a null font name.
     */
    public MTEditText(Context context) {
        super(context);
        init(context);
    }

    public MTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttr(context, attrs);
        init(context);
    }

    public MTEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttr(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setTypeface(TypefaceManager.get(context, fontName));
    }

    /**
     * Reads index 0 of MyFonts and recycles the TypedArray in finally even if reading throws; a
     * missing value falls back to the font_Book string resource.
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
            fontName = getResources().getString(R.string.font_Book);
    }

    /**
     * Rewrites the action only when it is not Next: any action sharing the Send bit becomes Send.
     * For example Done (6): 6 & 4 = 4, the XOR clears the 6 and the OR sets Send (4); Previous (7)
     * goes the same way. The no-enter-action flag is then cleared so the Enter key carries the
     * action.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        final int mask = EditorInfo.IME_MASK_ACTION;
        final int action = (outAttrs.imeOptions & mask);
        if (action != EditorInfo.IME_ACTION_NEXT) {
            if ((action & EditorInfo.IME_ACTION_SEND) != 0) {
                outAttrs.imeOptions ^= action;
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_SEND;
            }
            if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            }
        }
        return conn;
    }
}
