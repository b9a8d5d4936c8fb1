/*
 * Draws its image clipped to a circle, with an optional border ring and outer ring over a filled
 * background disc. Every image setter converts the new content to a Bitmap and calls updateShader,
 * which rebuilds the BitmapShader and ring paints and recomputes radii from the current size;
 * updateMatrix then scales and centres the bitmap inside the inner bounds as CENTER_CROP does.
 * onSizeChanged reruns the same path, and onDraw only paints the cached circles. The ready flag
 * defers shader work requested before construction finishes.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.R;

/**
 * 圆形头像
 */
public class CircleImageView extends ImageView {

    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Half the smaller side less half a border width, so the stroke sits centred between the image
     * edge and the view edge.
     */
    protected float radius;
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint outerBorderPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private int borderColor = 0;
    private int borderWidth = 0;
    private int outerBorderColor = 0;
    private int outerBorderWidth = 0;

    private Bitmap image;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float imageRadius;
    /**
     * ready is still false while the ImageView super constructor runs, which may set an image from
     * android:src; the final paint fields are not yet initialised then, so updateShader only
     * records pendingUpdate and init replays it.
     */
    private boolean ready;
    private boolean pendingUpdate;

    public CircleImageView(Context ctx) {
        super(ctx);
        init();
    }

    public CircleImageView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public CircleImageView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civBorderWidth, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_civBorderColor, 0);
        outerBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civOuterBorderWidth, 0);
        outerBorderColor = a.getColor(R.styleable.CircleImageView_civOuterBorderColor, 0);
        // The background disc uses the outer border colour; the context-only constructor leaves
        // this paint's colour at its default.
        backgroundPaint.setColor(outerBorderColor);
        a.recycle();
        init();
    }

    private void init() {
        super.setScaleType(DEFAULT_SCALE_TYPE);
        ready = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Coordinates use integer division, so on a 105px-wide view the centre and background
        // radius are both 52.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, backgroundPaint);
        if (CommonUtils.isNotNull(getDrawable())) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        }

        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, borderPaint);
        }

        if (outerBorderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, outerBorderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Colour needs no new geometry, so only the paint changes, unlike setBorderWidth which
        // recomputes radii and the matrix.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        image = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        image = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // setImageResource and setImageURI read the drawable back from the superclass because they
        // receive only a reference to it.
        image = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        image = drawableToBitmap(getDrawable());
        updateShader();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // A ColorDrawable, like a shape or gradient without a size, has no intrinsic size,
                // so one pixel is drawn and the shader's scaling stretches it.
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        if (image == null) {
            return;
        }

        shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        outerBorderPaint.setStyle(Paint.Style.STROKE);
        outerBorderPaint.setAntiAlias(true);
        outerBorderPaint.setColor(outerBorderColor);
        outerBorderPaint.setStrokeWidth(outerBorderWidth);

        bitmapHeight = image.getHeight();
        bitmapWidth = image.getWidth();

        viewBounds.set(0, 0, getWidth(), getHeight());
        // Example: a 104x104 view with a 2px border gives radius 51, image bounds from 2 to 102
        // and imageRadius 50, so the ring spans 50 to 52.
        radius = Math.min((viewBounds.height() - (float) borderWidth) / 2.0F
                , (viewBounds.width() - (float) borderWidth) / 2.0F);
        imageBounds.set((float) borderWidth, (float) borderWidth, viewBounds.width() - (float) borderWidth, viewBounds.height() - (float) borderWidth);
        imageRadius = Math.min(imageBounds.height() / 2.0F, imageBounds.width() / 2.0F);

        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        float scale;
        float dx = 0.0F;
        float dy = 0.0F;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying: a relatively wider bitmap is scaled to fill
        // the height and cropped at the sides, a taller one fills the width and is cropped top and
        // bottom.
        if ((float) bitmapWidth * imageBounds.height() > imageBounds.width() * (float) bitmapHeight) {
            scale = imageBounds.height() / (float) bitmapHeight;
            dx = (imageBounds.width() - (float) bitmapWidth * scale) * 0.5F;
        } else {
            scale = imageBounds.width() / (float) bitmapWidth;
            dy = (imageBounds.height() - (float) bitmapHeight * scale) * 0.5F;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and truncating, then shifted by the border: a 400x200
        // bitmap in 100x100 bounds scales by 0.5, dx is -50, (int)(-49.5) gives -49, and a 2px
        // border makes the x shift -47.
        shaderMatrix.postTranslate((int) (dx + 0.5F) + (float) borderWidth, (int) (dy + 0.5F) + (float) borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }

}
