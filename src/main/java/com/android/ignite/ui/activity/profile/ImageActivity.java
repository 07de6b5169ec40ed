/*
 * Shows an avatar, a feed image or a local image file full screen, with zoom, and lets the user
 * save it. doCreate first works out a target size: the shorter screen side, optionally reshaped by
 * the WIDTH and HEIGHT extras. A runnable posted to the root layout waits until the layout has
 * been measured, shrinks that size to fit the root's height, and only then calls init. init either
 * decodes the local file to fit the screen width or loads a sized URL through Picasso, skipping
 * the memory cache in both cases. A long press opens a bottom menu whose save action calls
 * saveImage. A tap on the photo or on the root layout closes the activity, and onDestroy releases
 * the attacher and recycles the shown bitmap.
 */
package com.android.ignite.ui.activity.profile;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.FileUtils;
import com.android.ignite.utils.MediaHelper;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.squareup.picasso.MemoryPolicy;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 放大显示头像或图片，允许缩放，保存等操作
 */
public class ImageActivity extends BaseActivity {

    /**
     * KEY carries the image name, or the file path when TYPE is TYPE_LOCAL_FILE; TYPE selects one
     * of the three TYPE_* modes.
     */
    public final static String KEY = "KEY";
    public final static String TYPE = "TYPE";
    public final static String TYPE_AVATAR = "TYPE_AVATAR";
    public final static String TYPE_FEED = "TYPE_FEED";
    public final static String TYPE_LOCAL_FILE = "TYPE_LOCAL_FILE";
    public final static String LAYOUT = "LAYOUT";
    private String type = TYPE_AVATAR;
    protected PhotoView imageView;
    /**
     * Target size in pixels. It is set in doCreate and may be reduced in the posted runnable,
     * always before init reads it.
     */
    protected int width;
    protected int height;
    /**
     * Set in init: the file path for local files, otherwise the request URL that was built.
     * saveImage reuses it.
     */
    private String url;
    View rootView;
    String imageName;

    @SuppressWarnings("deprecation")
    final void init() {
        type = getIntent().getStringExtra(TYPE);
        if (TextUtils.isEmpty(type)) {
            type = TYPE_AVATAR;
        }
        imageName = getIntent().getStringExtra(KEY);
        if (TextUtils.isEmpty(imageName)) {
            imageName = "";
        }
        url = imageName;
        if (TYPE_LOCAL_FILE.equals(type)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, only the image's dimensions are read and no bitmap
                // is allocated. They give a height that keeps the aspect ratio at screen width: a
                // 1000x2000 file on a 1080-wide screen gives 2000*1080/1000.0 = 2160.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new FileInputStream(new File(url)), null, options);
                int screenWidth = Config.getScreenWidth();
                int height = (int) ((options.outHeight * screenWidth) / (options.outWidth * 1.00d));
                MyPicasso.getInstance(this)
                        .load(new File(url))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color)
                        .resize(screenWidth, height)
                        .tag(this)
                        .into(imageView);
            } catch (Exception e) {
                // Any failure, such as an unreadable path, is only printed, and no image is
                // loaded.
                e.printStackTrace();
            }
        } else {
            // For remote images the view is sized to exactly width x height; the cast requires a
            // FrameLayout parent.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
            // Avatars and feed images use different URL builders, both given the target size.
            if (TYPE_AVATAR.equals(type)) {
                url = ApiUrls.getImageUrl(imageName, width, height);
            } else {
                url = ApiUrls.getThumbnailUrl(imageName, width, height);
            }
            // The image is scaled and center-cropped to exactly the view's size.
            MyPicasso.getInstance(this)
                    .load(url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.color.place_img_color)
                    .error(R.color.place_img_color)
                    .resize(width, height)
                    .centerCrop()
                    .tag(this)
                    .into(imageView);

        }
    }

    final void saveImage() {
        // For a local file nothing is written. The toast shows the file's directory, taken by
        // removing the last path segment, so "/a/b/c.jpg" becomes "/a/b".
        if (type.equals(TYPE_LOCAL_FILE)) {
            String message = getString(R.string.save_success, url.replaceAll("/[^/]+$", ""));
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            // The query string is cut from the URL before the download, so "…/img?w=100" is
            // requested as "…/img". The raw response bytes arrive in the byte-array onSuccess.
            client.get(url.replaceAll("\\?.*$", ""), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] success) {
                    // Saved as the image name plus ".jpg" in Config.getBasePath().
                    File imageFile = new File(Config.getBasePath(), imageName + ".jpg");
                    try {
                        // The file is written first, then registered with the gallery by its
                        // canonical path.
                        FileUtils.writeStreamToFile(new ByteArrayInputStream(success), imageFile);
                        MediaHelper.insertImageToGallery(ImageActivity.this, imageFile.getCanonicalPath(), 0L, 0);
                        String message = IgniteApplication.getInstance().getString(R.string.save_success, Config.getBasePath());
                        // Message TOAST carries a String on success but a string resource id on
                        // failure, so its handler has to accept both.
                        baseHandler.obtainMessage(TOAST, message).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any write or gallery failure sends the save_fail resource id.
                        baseHandler.obtainMessage(TOAST, R.string.save_fail).sendToTarget();
                    }
                }

                @Override
                public void onSuccess(String content) {
                }


                // Network or HTTP failures run the base handling first, then show the same failure
                // toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    baseHandler.obtainMessage(TOAST, R.string.save_fail).sendToTarget();
                }
            });
        }
    }

    private void setContentView() {
        setContentView(R.layout.squared_photo_view);
    }

    /**
     * The menu is a full-width dialog at the bottom of the screen with a transparent background.
     */
    final void showMenu() {
        final Dialog dialog = new Dialog(this, R.style.Custom_dialog_fullscreen);
        dialog.setContentView(R.layout.image_menu);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        // Clearing FLAG_DIM_BEHIND keeps the image behind the menu from being darkened.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For remote images the save runs in the background, so the dialog closes before
                // it completes.
                saveImage();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Created in doCreate and cleaned up in onDestroy.
     */
    private PhotoViewAttacher mAttacher;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView();
        imageView = (PhotoView) findViewById(R.id.image);
        // Starts as a square on the shorter screen side.
        width = Math.min(Config.getScreenHeight(), Config.getScreenWidth());
        height = width;
        int tempWidth = getIntent().getIntExtra("WIDTH", 0);
        int tempHeight = getIntent().getIntExtra("HEIGHT", 0);
        // When both extras are positive, the height follows their aspect ratio and both sides drop
        // their last digit to 0. For example, width 1080 with extras 1000x1337 gives height
        // 1080*1337/1000 = 1443, which becomes 1440.
        if (tempWidth > 0 && tempHeight > 0) {
            height = width * tempHeight / tempWidth;
            width = Integer.parseInt(("" + width).replaceAll("\\d$", "0"));
            height = Integer.parseInt(("" + height).replaceAll("\\d$", "0"));
        }
        rootView = findViewById(R.id.rootLayout);
        // Posting defers the work until after layout, so rootView.getHeight() is measured. For
        // example, 1080x2400 in a 1800-high root becomes 810x1800, since 1080*1800/2400 = 810.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int rootHeight = rootView.getHeight();
                if (height > rootHeight) {
                    width = (int) (width * rootHeight / (height * 1.00d));
                    height = rootHeight;
                }
                init();
            }
        });
        // A tap anywhere on the root layout closes the viewer.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageActivity.this.finish();
            }
        });
        mAttacher = new PhotoViewAttacher(imageView);
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showMenu();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mAttacher.cleanup();
        } catch (Exception e) {
        }
        Drawable d = imageView.getDrawable();
        // The drawable is detached before its bitmap is recycled so the view cannot draw a
        // recycled bitmap. The loads above keep it out of Picasso's memory cache, so no other
        // view shares it.
        imageView.setImageDrawable(null);
        if (d instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();
            if (bmp != null) {
                bmp.recycle();
            }
        }
    }

    /**
     * Any tap on the photo closes the viewer, just like a tap on the root layout.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            float xPercentage = x * 100f;
            float yPercentage = y * 100f;
            ImageActivity.this.finish();
        }
    }
}
