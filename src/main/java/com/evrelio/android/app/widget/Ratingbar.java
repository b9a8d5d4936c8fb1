/*
 * Draws five stars, each first painted grey and then overpainted in the accent colour, clipped to
 * the filled fraction. The mark is kept rounded to halves. The wanted size comes from a 14dp star
 * with 3dp gaps, but drawing scales the stars to whatever size the view actually gets.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Read-only row of five stars showing a mark in half-star steps, e.g. 3.5 gives three full stars,
 * one half star and one empty star.
 */
public class Ratingbar extends View {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xFFFA8A31;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float mark;
    private final int defaultStarSize;
    private final int gap;

    public Ratingbar(Context context) {
        this(context, null);
    }

    public Ratingbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Default star edge and gap are converted from dp and rounded to the nearest pixel.
        defaultStarSize = (int) (14 * density + 0.5f);
        gap = (int) (3 * density + 0.5f);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Mark from 0 to 5, rounded to the nearest half star. */
    public void setMark(float mark) {
        // Doubling, rounding and halving snaps to half steps. For example, 3.3 × 2 = 6.6 rounds to
        // 7, giving 3.5. There is no clamping here; onDraw caps each star's fill between 0 and 1.
        this.mark = Math.round(mark * 2) / 2f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five stars plus four gaps, plus horizontal padding.
        int width = defaultStarSize * STAR_COUNT + gap * (STAR_COUNT - 1) + getPaddingLeft() + getPaddingRight();
        int height = defaultStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The star size is the largest square that fits both the content height and a fifth of the
        // width left after the gaps. If there is no room, nothing is drawn.
        float size = Math.min(contentHeight, (contentWidth - gap * (STAR_COUNT - 1)) / (float) STAR_COUNT);
        if (size <= 0) {
            return;
        }
        buildStar(size);
        // Centres the row vertically when the view is taller than a star.
        float top = getPaddingTop() + (contentHeight - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            canvas.save();
            canvas.translate(left, top);
            paint.setColor(COLOR_OFF);
            canvas.drawPath(star, paint);
            // Fill for star i is mark minus i, capped at 1. For mark 3.5: stars 0–2 get 1, star 3
            // gets 0.5, star 4 gets -0.5 and stays grey.
            float fill = Math.min(1f, mark - i);
            if (fill > 0) {
                // A half star fills its left half only.
                canvas.clipRect(0, 0, size * fill, size);
                paint.setColor(COLOR_ON);
                canvas.drawPath(star, paint);
            }
            canvas.restore();
        }
    }

    /** Five-pointed star inside a size x size square. */
    private void buildStar(float size) {
        star.reset();
        float cx = size / 2;
        float cy = size / 2;
        float outer = size / 2;
        float inner = outer * 0.4f;
        // Ten vertices are placed every 36°, starting straight up at -90°. Even indices are the
        // outer points and odd ones the inner corners at 40% radius.
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            // The outer points reach only about 0.81 of the radius below the centre, so the star
            // is shifted down by 5% of the size. Its top then sits at about 0.05 of the size and
            // its bottom at about 0.95, roughly centring it in the square.
            float y = cy + (float) (r * Math.sin(angle)) + size * 0.05f;
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
