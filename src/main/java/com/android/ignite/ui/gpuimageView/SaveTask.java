/*
 * Background task that runs a GPUImage filter over a bitmap, writes the result as a JPEG and
 * reports the file Uri to an OnPictureSavedListener. The bitmap comes from the caller or, when
 * none is given, from decoding the file at fileName. The short constructor relies on this, so the
 * filtered image overwrites its source. The listener is invoked from doInBackground, so it runs on
 * the worker thread.
 */
package com.android.ignite.ui.gpuimageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.android.ignite.utils.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class SaveTask extends AsyncTask<Void, Void, Void> {

  private final String mFileName;

  private final String mFolderName;

  private final Handler mHandler;

  private final GPUImage.OnPictureSavedListener mListener;

  private final Bitmap mBitmap;

  private final GPUImage gpuImage;

  private final Context mContext;

  public SaveTask(final Context context, final GPUImage gpuImage, final String fileName,
      final GPUImage.OnPictureSavedListener listener) {
    // No bitmap and no folder: doInBackground decodes fileName and saveImage writes back to that
    // same path.
    this(context, gpuImage, null, null, fileName, listener);
  }

  public SaveTask(final Context context, final GPUImage gpuImage, final Bitmap bitmap,
      final String folderName, final String fileName, final GPUImage.OnPictureSavedListener listener) {
    mContext = context;
    this.gpuImage = gpuImage;
    mBitmap = bitmap;
    mFolderName = folderName;
    mFileName = fileName;
    mListener = listener;
    mHandler = new Handler();
  }

  @Override
  protected Void doInBackground(final Void... params) {
    Bitmap result;
    if (mBitmap != null) {
      result = gpuImage.getBitmapWithFilterApplied(mBitmap);
    } else {
      BitmapFactory.Options options = new BitmapFactory.Options();
      Bitmap bitmap = BitmapFactory.decodeFile(mFileName, options);
      result = gpuImage.getBitmapWithFilterApplied(bitmap);
    }

    saveImage(mFolderName, mFileName, result);

    return null;
  }

  private void saveImage(final String folderName, final String fileName, final Bitmap image) {
    File file;
    // An empty or null folder means fileName is used as a full path; otherwise folder "out" and
    // name "a.jpg" give the file out/a.jpg under the Config.getSDCard() directory.
    if (TextUtils.isEmpty(folderName)) {
      file = new File(fileName);
    } else {
      File path = new File(Config.getSDCard());
      file = new File(path, folderName + "/" + fileName);
    }
    try {
      // Parent folders are created first so the stream can open the file; if opening still fails,
      // the exception is printed and the listener is never called.
      file.getParentFile().mkdirs();
      image.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(
          file));
      Uri uri = Uri.fromFile(file);
      mListener.onPictureSaved(uri);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

}
