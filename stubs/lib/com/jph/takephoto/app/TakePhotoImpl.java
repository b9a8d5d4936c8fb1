/*
 * Stand-in for TakePhoto (com.jph.takephoto), written from this project's callers.
 * Starts the system gallery (ACTION_PICK, or ACTION_GET_CONTENT for several pictures) or camera
 * (ACTION_IMAGE_CAPTURE into the given Uri) from the fragment. On the result each picture is copied into
 * <cache>/takephoto/ (getOriginalPath) and, when asked, cut to the crop ratio and compressed into a second file
 * there (getCompressPath), then handed to the listener.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoImpl implements TakePhoto {

    static final int RC_PICK = 1101;
    static final int RC_CAPTURE = 1102;

    private static final String KEY_OUTPUT_URI = "takephoto_outPutUri";
    private static final String KEY_CROP = "takephoto_cropOptions";
    private static final String KEY_COMPRESS = "takephoto_compressConfig";
    private static final String KEY_LIMIT = "takephoto_limit";

    private final Fragment fragment;
    private final TakeResultListener listener;

    private CompressConfig compressConfig;
    private TakePhotoOptions takePhotoOptions;
    private CropOptions cropOptions;
    private Uri outPutUri;
    private int limit = 1;

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUTPUT_URI);
            cropOptions = (CropOptions) savedInstanceState.getSerializable(KEY_CROP);
            compressConfig = (CompressConfig) savedInstanceState.getSerializable(KEY_COMPRESS);
            limit = savedInstanceState.getInt(KEY_LIMIT, 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUTPUT_URI, outPutUri);
        outState.putSerializable(KEY_CROP, cropOptions);
        outState.putSerializable(KEY_COMPRESS, compressConfig);
        outState.putInt(KEY_LIMIT, limit);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored in this stub, unlike the library, which shows a progress
        // dialog while it compresses when the flag is true.
        this.compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        // the camera app gets write access to outPutUri through the clip
        intent.setClipData(ClipData.newRawUri("", outPutUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, RC_CAPTURE);
    }

    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        this.limit = limit;
        this.cropOptions = options;
        Intent intent;
        if (limit > 1) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        } else {
            intent = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        fragment.startActivityForResult(intent, RC_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK && requestCode != RC_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (requestCode == RC_CAPTURE) {
            if (outPutUri != null) {
                uris.add(outPutUri);
            }
        } else if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && uris.size() < limit; i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        ArrayList<TImage> images = new ArrayList<>();
        TResult result = new TResult(images);
        if (uris.isEmpty()) {
            listener.takeFail(result, "没有获取到图片");
            return;
        }
        try {
            for (Uri uri : uris) {
                TImage image = new TImage(copyToCache(uri).getPath());
                // Cropping happens only inside compress, so without a CompressConfig this stub
                // hands back the picture uncut, unlike the library, which crops whenever crop
                // options are given, whether or not it compresses.
                if (compressConfig != null) {
                    image.setCompressPath(compress(new File(image.getOriginalPath())).getPath());
                }
                images.add(image);
            }
        } catch (IOException e) {
            listener.takeFail(result, "图片处理失败: " + e.getMessage());
            return;
        }
        listener.takeSuccess(result);
    }

    private File cacheDir() throws IOException {
        File dir = new File(fragment.getActivity().getCacheDir(), "takephoto");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    /** Copies the picture behind uri (file or content) into the cache dir. */
    private File copyToCache(Uri uri) throws IOException {
        Context context = fragment.getActivity();
        File out = File.createTempFile("pick_", ".jpg", cacheDir());
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
        return out;
    }

    /**
     * Cuts the largest centred area of the crop ratio, scales the longer side down to maxPixel and writes a JPEG,
     * lowering the quality until the file fits maxSize.
     */
    private File compress(File original) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(original, bounds);
        int maxPixel = compressConfig.getMaxPixel();
        int[] area = cropArea(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (maxPixel > 0 && Math.max(area[0], area[1]) / (opts.inSampleSize * 2) >= maxPixel) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(original, opts);
        if (bitmap == null) {
            throw new IOException("not a picture");
        }
        // This stub cuts the centred area of the ratio with no screen, unlike the library, which
        // lets the user choose the area in a crop screen, its own or the system's.
        area = cropArea(bitmap.getWidth(), bitmap.getHeight());
        if (area[0] != bitmap.getWidth() || area[1] != bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - area[0]) / 2, (bitmap.getHeight() - area[1]) / 2,
                    area[0], area[1]);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && longer > maxPixel) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * maxPixel / longer),
                    Math.max(1, bitmap.getHeight() * maxPixel / longer), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (compressConfig.getMaxSize() > 0 && bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File out = File.createTempFile("compress_", ".jpg", cacheDir());
        FileOutputStream os = new FileOutputStream(out);
        try {
            bytes.writeTo(os);
        } finally {
            os.close();
        }
        return out;
    }

    /** Width and height of the largest centred area of the crop ratio in a width x height picture. */
    private int[] cropArea(int width, int height) {
        if (cropOptions == null || cropOptions.getAspectX() <= 0 || cropOptions.getAspectY() <= 0) {
            return new int[]{width, height};
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * cropOptions.getAspectY() / cropOptions.getAspectX());
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * cropOptions.getAspectX() / cropOptions.getAspectY());
        }
        return new int[]{Math.max(cropWidth, 1), Math.max(cropHeight, 1)};
    }

    private static Bitmap decode(File file, BitmapFactory.Options opts) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }
}
