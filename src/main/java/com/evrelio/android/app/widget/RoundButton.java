/*
 * A single-line, centred TextView whose background is a RoundDrawable built from custom
 * attributes: corner radius, stroke, dash and fill colour. A fill colour that has no states gets a
 * pressed state made by darkening it. A radius of match_parent makes the drawable fully rounded.
 * RoundDrawable keeps its colour in step with the view's state.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.evrelio.android.app.R;

public final class RoundButton extends TextView {

    private RoundDrawable roundDrawable;

    public RoundButton(final Context context) {
        this(context, null);
    }

    public RoundButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundButton(final Context context, final AttributeSet attrs,
                       final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.RoundButton);
        final float darkenFactor = ta.getFloat(R.styleable.RoundButton_rbPressedRatio, 0.8f);
        // getLayoutDimension lets the radius accept match_parent, which comes back as -1 and is
        // taken below to mean fully rounded.
        final int radius = ta.getLayoutDimension(
                R.styleable.RoundButton_rbCornerRadius, 0);
        final ColorStateList solidColor = ta.getColorStateList(R.styleable.RoundButton_rbSolidColor);
        final int strokeColor = ta.getColor(R.styleable.RoundButton_rbStrokeColor,
                0);
        final int strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundButton_rbStrokeWidth, 0);
        final int dashWidth = ta.getDimensionPixelSize(R.styleable.RoundButton_rbStrokeDashWidth, 0);
        final int dashGap = ta.getDimensionPixelSize(R.styleable.RoundButton_rbStrokeDashGap, 0);

        ta.recycle();

        setSingleLine(true);
        setGravity(Gravity.CENTER);

        roundDrawable = new RoundDrawable(radius == -1);
        roundDrawable.setCornerRadius(radius == -1 ? 0 : (float) radius);
        roundDrawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
        ColorStateList colorStateList = solidColor;

        if (colorStateList == null) {
            // With no fill colour set, the fill is fully transparent.
            colorStateList = ColorStateList.valueOf(0);
        }
        if (colorStateList.isStateful()) {
            roundDrawable.setColorStateList(colorStateList);
        } else if (darkenFactor > 0.0001f) {
            roundDrawable.setColorStateList(createPressedColorList(
                    colorStateList.getDefaultColor(), darkenFactor));
        } else {
            roundDrawable.setColor(colorStateList.getDefaultColor());
        }
        setBackgroundDrawable(roundDrawable);

    }


    public RoundDrawable getRoundDrawable() {
        return roundDrawable;
    }
    int darkenColor(final int color, final float factor) {

        int realColor = color;
        // A colour with zero alpha is swapped for a fixed fallback colour before darkening, so the
        // pressed state still shows a shade.
        if ((color >> 24) == 0)
            realColor = 0x22808080;
        final float[] hsv = new float[3];
        Color.colorToHSV(realColor, hsv);
        // Only brightness is scaled: with a factor of 0.8, a value of 1.0 becomes 0.8, and the
        // alpha of the colour in use is kept.
        hsv[2] *= factor;
        return Color.HSVToColor(realColor >> 24, hsv);

    }
    ColorStateList createPressedColorList(final int color, final float factor) {
        final int darkColor = darkenColor(color, factor);
        // The pressed entry comes first because the first matching state set wins; the empty set
        // matches every state, so it acts as the default.
        final int[][] states = {
                {
                        android.R.attr.state_pressed
                }, {}
        };
        final int[] colors = {
                darkColor, color
        };
        return new ColorStateList(states, colors);
    }
    public static class RoundDrawable extends GradientDrawable {
        private ColorStateList colorStateList;
        private int currentColor;
        private boolean fullRound = false;

        public RoundDrawable(boolean fullRound) {
            super();

            this.fullRound = fullRound;
        }

        public void setColorStateList(ColorStateList colorStateList) {
            this.colorStateList = colorStateList;
            // The default colour shows until the first state change picks a colour for the current
            // state.
            final int stateColor = colorStateList.getDefaultColor();
            setColor(stateColor);
        }

        public void setColorList(ColorStateList colorList) {
            setColorStateList(colorList);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // When fully rounded, the radius is half the shorter side, so a 300x100 bound gets a
            // radius of 50, giving a pill shape.
            if (fullRound) {
                RectF r = new RectF(getBounds());
                float cornerRadius;
                if (r.height() > r.width()) {
                    cornerRadius = r.width() / 2;

                } else {
                    cornerRadius = r.height() / 2;
                }
                setCornerRadius(cornerRadius);

            }

        }

        @Override
        public void setColor(int color) {
            // The colour in use is remembered so onStateChange can skip updates that would not
            // change it.
            currentColor = color;
            super.setColor(color);
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            boolean changed = false;
            if (colorStateList != null) {
                // States that match no entry fall back to transparent.
                int newColor = colorStateList.getColorForState(stateSet, 0);
                if (currentColor != newColor) {
                    this.setColor(newColor);
                    changed = true;
                }

            }

            // Returning true tells the caller the drawable changed and must be redrawn.
            return changed;
        }

        @Override
        public boolean isStateful() {
            // Reporting stateful when the colour list has states makes the view pass its state
            // changes to this drawable.
            return super.isStateful()
                    || (colorStateList != null && colorStateList.isStateful());
        }
    }


}
