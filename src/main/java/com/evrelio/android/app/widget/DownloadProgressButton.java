package com.evrelio.android.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Download button: a rounded button that, while downloading or paused, fills from the left with
 * the progress and shows its label with the percentage, e.g. "暂停 45%".
 * States: 0 normal (solid, label only), 1 downloading, 2 paused.
 */
public class DownloadProgressButton extends TextView {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSE = 2;

    private static final int COLOR_MAIN = 0xFFFA8A31;
    private static final int COLOR_TRACK = 0xFFFFF0E5;
    private static final int COLOR_PROGRESS = 0xFFFCB37B;
    private static final int COLOR_PROGRESS_TEXT = 0xFFFA6B1C;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float buttonRadius;
    private int state = STATE_NORMAL;
    private int maxProgress = 100;
    private float progress;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text is white for the solid normal state; setState changes the text color for the other
        // states.
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextColor(0xFFFFFFFF);
    }

    /** Corner radius in pixels. */
    public void setButtonRadius(float buttonRadius) {
        this.buttonRadius = buttonRadius;
        invalidate();
    }

    /** The callers pass a size already converted to pixels. */
    @Override
    public void setTextSize(float size) {
        // TextView's setTextSize(float) reads its value as sp. Routing it to pixels keeps the
        // callers' pixel sizes from being scaled a second time.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setState(int state) {
        this.state = state;
        // White text is used on the solid main color. The progress states use COLOR_PROGRESS_TEXT
        // against the track.
        setTextColor(state == STATE_NORMAL ? 0xFFFFFFFF : COLOR_PROGRESS_TEXT);
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /**
     * Call this before setProgressText. The percentage is computed when the text is set and is not
     * refreshed here.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /** Sets the progress (0 to the max progress) and shows text followed by the percentage. */
    public void setProgressText(String text, float progress) {
        this.progress = progress;
        // Progress 45 of 100 gives "45%", and a max of 0 gives 0% instead of dividing by zero.
        // Fractions are truncated, so 99.9 shows 99%.
        int percent = maxProgress > 0 ? (int) (progress * 100 / maxProgress) : 0;
        setText(text + " " + percent + "%");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 2 px stroke centred on a rect inset by 1 px spans 0 to 2 px, so the outline stays
        // inside the view.
        float inset = 1;
        // A single-line centred TextView scrolls its content far to the right; draw in view bounds.
        canvas.save();
        canvas.translate(getScrollX(), getScrollY());
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (state == STATE_NORMAL) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_MAIN);
            canvas.drawRoundRect(rect, buttonRadius, buttonRadius, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_TRACK);
            canvas.drawRoundRect(rect, buttonRadius, buttonRadius, paint);

            // The fraction is capped at 1 so the fill never passes the track. For example, 45 of
            // 100 on a 200 px button clips at 90 px.
            float fraction = maxProgress > 0 ? Math.min(1f, progress / maxProgress) : 0;
            canvas.save();
            // Clipping the full rounded rect, instead of drawing a narrower one, keeps the fill's
            // left corners matching the track.
            canvas.clipRect(0, 0, getWidth() * fraction, getHeight());
            paint.setColor(COLOR_PROGRESS);
            canvas.drawRoundRect(rect, buttonRadius, buttonRadius, paint);
            canvas.restore();

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * inset);
            paint.setColor(COLOR_MAIN);
            canvas.drawRoundRect(rect, buttonRadius, buttonRadius, paint);
        }
        canvas.restore();
        // The text is drawn last so the label sits over the background and the fill.
        super.onDraw(canvas);
    }
}
