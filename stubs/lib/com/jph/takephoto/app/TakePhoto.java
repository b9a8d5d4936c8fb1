/*
 * Stand-in for TakePhoto (com.jph.takephoto), written from this project's callers.
 * Picks a picture from the gallery or the camera and hands back a local file, cropped and compressed as asked.
 * BaseFragment forwards its onCreate, onSaveInstanceState and onActivityResult here.
 */
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

public interface TakePhoto {

    /** Restores a pick in progress (the camera's output Uri and the options). */
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    /** Takes the gallery/camera results; any other request code is ignored. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Compresses the next picture with config. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void setTakePhotoOptions(TakePhotoOptions options);

    /** Camera: the picture is written to outPutUri, then cropped. */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** Gallery: up to limit pictures, each cropped. */
    void onPickMultipleWithCrop(int limit, CropOptions options);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
