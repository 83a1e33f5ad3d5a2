/*
 * Extends Volley's NetworkImageView and clips everything it draws to the largest circle that fits
 * in the view, centred on it.
 */
package com.valrabex.android.MT;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView drawn inside a circle.
 */
public class MTCircularNetworkImageView extends NetworkImageView {

    /**
     * One Path reused for every draw, so onDraw allocates nothing.
     */
    private final Path circle = new Path();

    public MTCircularNetworkImageView(Context context) {
        super(context);
    }

    public MTCircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTCircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // A 200 by 100 view gets centre (100, 50) and radius 50, half the smaller side.
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore limit the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
