/*
 * Draws a rating as five stars side by side, sized in density-independent units. onMeasure asks
 * for room for every star, the gaps and the padding, and setRating clamps the value and redraws.
 * onDraw rebuilds one star path at the drawn size and paints each star twice: first whole in the
 * empty color, then clipped to its filled share in the filled color.
 */
package com.valterel.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a rating as a row of five stars, filled up to the rating (fractions fill part of a star).
 */
public class ImageRatingView extends View {

    private static final int STAR_COUNT = 5;
    private static final int STAR_SIZE_DP = 14;
    private static final int STAR_GAP_DP = 2;
    private static final int FILLED_COLOR = 0xFFFFB400;
    private static final int EMPTY_COLOR = 0xFFDDDDDD;

    private float rating = 0f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final int starSize;
    private final int starGap;

    public ImageRatingView(Context context) {
        this(context, null);
    }

    public ImageRatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Pixel sizes are truncated: at density 2.75, 14 dp gives 38.5 and so 38 px.
        starSize = (int) (STAR_SIZE_DP * density);
        starGap = (int) (STAR_GAP_DP * density);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Rating from 0 to 5; values outside are shown as the nearest end.
     */
    public void setRating(float rating) {
        if (Float.isNaN(rating)) {
            rating = 0f;
        }
        // NaN is turned into 0 first because Math.min and Math.max would pass NaN through; past
        // that, 7 becomes 5 and -1 becomes 0.
        this.rating = Math.max(0f, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 (28 px stars, 4 px gaps) this asks for 5 * 28 + 4 * 4 = 156 px plus
        // padding; resolveSize then lets the parent's spec cap or override it.
        int width = STAR_COUNT * starSize + (STAR_COUNT - 1) * starGap + getPaddingLeft() + getPaddingRight();
        int height = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With less height than starSize the stars shrink to fit and are centered by the next
        // line, while their horizontal spacing stays starSize plus starGap.
        int size = Math.min(starSize, getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        buildStar(size);
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starGap);
            // With rating 3.4, stars 0 to 2 get 1, star 3 gets 0.4 and star 4 clamps from -0.6 to
            // 0.
            float fill = Math.max(0f, Math.min(1f, rating - i));
            // save and restore undo both the translate and the clip, so each star starts from the
            // view's own canvas state.
            canvas.save();
            canvas.translate(left, top);
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(star, paint);
            if (fill > 0f) {
                // Keeps only the left fill share of the star's square, so the second pass colors
                // just that part.
                canvas.clipRect(0f, 0f, size * fill, size);
                paint.setColor(FILLED_COLOR);
                canvas.drawPath(star, paint);
            }
            canvas.restore();
        }
    }

    /**
     * A five-pointed star filling a size by size square, point up.
     */
    private void buildStar(int size) {
        // The path is reused on every draw and size can change between draws, so old points must
        // go.
        star.reset();
        float c = size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        // Ten vertices at 36 degree steps from straight up (minus 90 degrees), alternating between
        // the outer radius and an inner one of 0.4 times it.
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = c + (float) (Math.cos(angle) * r);
            // The lowest points sit sin 54° (about 0.81) of the radius below the center, so
            // unshifted the star spans y from 0 to about 0.90 of size; the 5% shift moves that to
            // about 0.05 to 0.95.
            float y = c + (float) (Math.sin(angle) * r) + size * 0.05f;
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
