/*
 * Measures itself to fit the ring plus padding, and on each draw centres the ring in the padded
 * area. Each setter stores its value and asks for a redraw. The two size setters also ask for a
 * new layout, because onMeasure derives the diameter from them.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring around an empty centre (the wallet total is shown over it). The part from the top clockwise
 * to the selected angle (0-360) is drawn in the accent colour; the rest in grey. With showSelect
 * on, a knob marks the end of the selected part.
 */
public class SuperCircleView extends View {

    private static final int COLOR_RING = 0xFFEEEEEE;
    private static final int COLOR_SELECT = 0xFFFA8A31;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /** Inner radius of the ring in pixels. */
    private int minRadio;
    private float ringWidth;
    private boolean showSelect = true;
    private int select;

    public SuperCircleView(Context context) {
        this(context, null);
    }

    public SuperCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The defaults are a 60dp inner radius and a 6dp ring; at density 2 these are 120 px and
        // 12 px.
        minRadio = (int) (60 * density);
        ringWidth = 6 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(COLOR_SELECT);
    }

    public void setMinRadio(int minRadio) {
        this.minRadio = minRadio;
        // A layout pass is needed as well as a redraw, because onMeasure reads minRadio.
        requestLayout();
        invalidate();
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
        requestLayout();
        invalidate();
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
        invalidate();
    }

    /** Selected angle in degrees, 0-360. */
    public void setSelect(int select) {
        this.select = select;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The diameter is twice the outer radius: with 120 px and 12 px it is ceil(2 * 132) = 264
        // px, before padding. resolveSize then applies the parent's limit.
        int diameter = (int) Math.ceil(2 * (minRadio + ringWidth));
        setMeasuredDimension(resolveSize(diameter + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(diameter + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // A stroke is centred on its path, so the path runs half a ring width outside the inner
        // radius: 120 + 6 = 126 px, and the stroke covers 120 to 132.
        float radius = minRadio + ringWidth / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(COLOR_RING);
        // The full grey ring is drawn first so the accent arc paints over it.
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (select > 0) {
            ringPaint.setColor(COLOR_SELECT);
            // On a canvas, 0 degrees points right and angles grow clockwise, so -90 starts the arc
            // at the top. A select of 90 sweeps from the top to the right. The round cap lets each
            // end reach half a ring width past the swept angle.
            canvas.drawArc(oval, -90, select, false, ringPaint);
        }
        if (showSelect) {
            // Subtracting 90 puts the angle origin at the top, as the arc does. With select 90 the
            // angle is 0 rad and the knob sits at (cx + radius, cy). The knob's radius is
            // ringWidth, so it is twice as wide as the ring. It is also drawn when select is 0, at
            // the top.
            double angle = Math.toRadians(select - 90);
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                    ringWidth, knobPaint);
        }
    }
}
