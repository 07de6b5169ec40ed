/*
 * Walks the gallery page to the cropper along two routes, previewing first or picking directly. It
 * then continues from the cropper into the image editor. A fake media store provider serves
 * exactly one photo, whose path is kept in a static field so that both the provider and the
 * assertions see the same file. Each screen's outgoing intent is captured through Robolectric's
 * shadows and used to build the next screen by hand. Before the editor can start, the test
 * declares OpenGL ES 2.0 support.
 */
package com.android.ignite.feed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import com.android.ignite.R;
import com.android.ignite.testing.ReadOnlyProvider;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.CropImageActivity;
import com.android.ignite.ui.activity.PhotoAndVideoActivity;
import com.android.ignite.ui.activity.PreviewImageActivity;
import com.android.ignite.ui.activity.post.EditImageActivity;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Pick or preview a photo from the gallery page, crop it, and reach the image editor. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Static because Robolectric creates the Gallery provider itself, and the provider has no
     * other way to learn the path. galleryPage sets it before the provider is registered.
     */
    static String photoPath;

    /** The gallery page over the host's media store, which holds one photo. */
    private static PhotoAndVideoActivity galleryPage() throws Exception {
        // The photo file must exist before the provider can hand its path to the page.
        File photo = com.android.ignite.testing.Screens.photo(new File(RuntimeEnvironment.application.getCacheDir(), "gym.png"));
        photoPath = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        PhotoAndVideoActivity page = Robolectric.buildActivity(PhotoAndVideoActivity.class).setup().get();
        // The page fills its grid asynchronously, so wait until its select control is present.
        TestServer.until(() -> page.findViewById(R.id.select_layout) != null);
        return page;
    }

    @Test
    public void previewAPhotoThenCropIt() throws Exception {
        new FeedFixture(server).user("13900000072");
        PhotoAndVideoActivity page = galleryPage();
        android.widget.GridView grid = page.findViewById(R.id.gridView);
        // Clicking the first grid cell, the only photo, is expected to open the previewer.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent preview = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());

        PreviewImageActivity previewer = Robolectric.buildActivity(PreviewImageActivity.class, preview).setup().get();
        // The title "1/1" reads as position one of one photo.
        assertEquals("1/1", ((android.widget.TextView) previewer.findViewById(R.id.titleTv)).getText().toString());
        // Commit from the preview goes to the cropper with the same file path.
        previewer.findViewById(R.id.commitTv).performClick();
        Intent crop = Shadows.shadowOf(previewer).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photoPath, crop.getStringExtra(CropImageActivity.IMAGE_PATH));
    }

    @Test
    public void pickAPhotoToEdit() throws Exception {
        new FeedFixture(server).user("13900000071");
        PhotoAndVideoActivity page = galleryPage();
        page.findViewById(R.id.select_layout).performClick();
        Intent crop = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photoPath, crop.getStringExtra(CropImageActivity.IMAGE_PATH));

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.save).performClick();
        // Saving the crop finishes asynchronously, so peek (without consuming) until the next
        // activity has been started.
        TestServer.until(() -> Shadows.shadowOf(cropper).peekNextStartedActivity() != null);
        Intent edit = Shadows.shadowOf(cropper).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        Uri cropped = edit.getParcelableExtra(EditImageActivity.URI);
        // The cropped output must be written as a non-empty file at the URI handed to the editor.
        assertEquals(true, new File(cropped.getPath()).length() > 0);
        // Must be set on the activity manager before the editor is built, or the editor's GL check
        // runs against the default configuration.
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000; // the phone's OpenGL ES 2.0, which the editor's GPUImageView needs
        Shadows.shadowOf((android.app.ActivityManager) RuntimeEnvironment.application
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
        assertEquals(false, editor.isFinishing());
    }

    /** The host's media store: one PNG photo, no videos. */
    public static class Gallery extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any URI whose path mentions video gets an empty cursor with the DATA column, so the
            // page lists no videos.
            if (uri.getPath().contains("video")) {
                return new MatrixCursor(new String[] {MediaStore.Video.Media.DATA});
            }
            // Image queries always return one row, holding the static photoPath, whatever the
            // projection, selection or sort order.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {photoPath});
            return c;
        }
    }
}
