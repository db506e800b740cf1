/*
 * Draws the image clipped to a rounded rectangle the size of the whole view. With the default
 * radius of 0 it draws exactly as a plain ImageView.
 */
package tv.renvalio.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose corners are rounded by a radius in pixels.
 */
public class RoundImageView extends ImageView {
    /**
     * In pixels; 0 or less means no clipping.
     */
    private float radius = 0;
    /**
     * The path and rect are reused on every draw, so onDraw allocates nothing.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRectAdius(float radius) {
        this.radius = radius;
        // Redraws so the new radius shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            // Rebuilt from the current size on every draw, so the clip follows size changes.
            rect.set(0, 0, getWidth(), getHeight());
            path.reset();
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // Clipped before super.onDraw, so the image it draws is cut at the corners.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
