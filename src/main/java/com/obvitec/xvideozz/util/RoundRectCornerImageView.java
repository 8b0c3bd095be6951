/*
 * Clips every draw to a rounded rectangle the size of the view, before the image itself is drawn.
 */
package com.obvitec.xvideozz.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image with rounded corners.
 */
public class RoundRectCornerImageView extends ImageView {

    private final Path path = new Path();

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 8 dp in pixels: on a screen with density 3 the radius is 24 px.
        float radius = 8 * getResources().getDisplayMetrics().density;
        // One Path is reused every frame, and reset clears the last frame's shape so that a resize
        // draws correctly.
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
