/*
 * Loads an image into a Fresco view with its colours removed. The request carries a postprocessor
 * that redraws the decoded bitmap through a zero-saturation colour filter.
 */
package com.evrelio.android.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 以灰度加载图片（已使用/已过期的代金券图标）
 */
public class GrayImageLoader {

    public static void loadGrayImage(String url, SimpleDraweeView view) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new GrayPostprocessor())
                .build();
        // Passing the view's current controller lets Fresco reuse it instead of building a fresh
        // one for each load.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build());
    }

    private static class GrayPostprocessor extends BasePostprocessor {
        @Override
        public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 maps each pixel to its gray value and keeps alpha.
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            // The source is drawn at the origin onto the destination bitmap that Fresco supplies.
            new Canvas(destBitmap).drawBitmap(sourceBitmap, 0, 0, paint);
        }
    }
}
