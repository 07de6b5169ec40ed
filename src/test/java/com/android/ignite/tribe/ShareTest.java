/*
 * Drives the post share sheet (SharePostActivity) under Robolectric against the TestServer rule. A
 * post is created on the server first, and the more button on its detail screen gives the Intent
 * that opens the sheet. Each check builds a fresh sheet from that Intent, because a tapped entry
 * can finish the sheet. Entries are found by the id of each ShareListEntity in the sheet's two
 * list rows, not by position. Server state is read back through TribesTest.get, and the QR test
 * decodes the drawn bitmap with the ZXing reader.
 */
package com.android.ignite.tribe;

import static com.android.ignite.tribe.PostsTest.holds;
import static com.android.ignite.tribe.TribesTest.get;
import static com.android.ignite.tribe.TribesTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.android.ignite.R;
import com.android.ignite.model.entity.InviteEntity;
import com.android.ignite.model.entity.ShareListEntity;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.SharePostActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a tribe post: the share apps (none installed), copy link, delete; the QR code of a share link. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Rule
    public TestServer server = new TestServer();

    /** Taps the sheet entry with that id in either row. */
    static void tap(SharePostActivity sheet, int entryId) {
        // Both rows are searched in order, and the first match wins. A row whose adapter is null
        // is skipped by the loop guard.
        for (int row : new int[] {R.id.firstListView, R.id.secondListView}) {
            AdapterView<?> list = sheet.findViewById(row);
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Items are matched by the id field of their entity, which is the same R.id
                // constant the tests pass in.
                if (((ShareListEntity) list.getAdapter().getItem(i)).id == entryId) {
                    // The click runs the list's item listener with a null view, and the position
                    // is passed as both position and id. A listener that reads the clicked view
                    // would get null here.
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        // Reached when neither row lists the id, so an entry that is missing from this kind of
        // sheet fails the test instead of being skipped.
        throw new AssertionError("no such entry on the sheet");
    }

    @Test
    public void shareMyPostFromItsDetail() throws Exception {
        int id = PostsTest.myPost(server, "13900000031", 1, "五公里打卡", "今天五公里用时二十六分钟");
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, new Intent().putExtra("ID", id)).setup().get();
        // TestServer.until polls the condition. The title text appearing means the detail has
        // loaded from the server.
        assertTrue(TestServer.until(() -> TribesTest.text(detail.getWindow().getDecorView(), "五公里打卡") != null));
        detail.findViewById(R.id.moreLayout).performClick();
        // This Intent is reused unchanged to build every sheet below, so they all carry the same
        // share link.
        Intent more = next(detail);
        String link = get("feed/" + id).getJSONObject("data").getString("sharelink");
        // The sheet gets the post's server share link as it stands, which the copy-link check
        // relies on.
        assertEquals(link, more.getStringExtra("sharelink"));

        // expected[i] is the toast for apps[i]. Both entries of one app give the same message,
        // because no sharing app is installed under Robolectric.
        String[] expected = {"请下载安装微信后分享", "请下载安装微信后分享", "未安装QQ", "未安装QQ", "请下载安装新浪微博后分享"};
        int[] apps = {R.id.weixin_friend, R.id.weixin_sns, R.id.qq_friend, R.id.qzone, R.id.weibo};
        for (int i = 0; i < apps.length; i++) {
            // A new sheet is built each round, since each tap finishes the previous one.
            SharePostActivity sheet = Robolectric.buildActivity(SharePostActivity.class, more).setup().get();
            tap(sheet, apps[i]);
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            assertTrue(sheet.isFinishing());
        }

        SharePostActivity sheet = Robolectric.buildActivity(SharePostActivity.class, more).setup().get();
        tap(sheet, R.id.copy_link);
        ClipboardManager clipboard = (ClipboardManager) sheet.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getText().toString());

        sheet = Robolectric.buildActivity(SharePostActivity.class, more).setup().get();
        tap(sheet, R.id.delete);
        // rightBtnTv confirms the dialog. The deletion then runs asynchronously, so the sheet
        // finishing is waited for rather than asserted at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtnTv).performClick();
        SharePostActivity deleting = sheet;
        assertTrue(TestServer.until(deleting::isFinishing));
        // feeds_count of tribe 1 back at 0 shows the post was removed on the server, not only
        // hidden on screen.
        assertEquals(0, get("clan/1").getJSONObject("data").getInt("feeds_count"));
    }

    @Test
    public void reportFromASheetOpenedWithoutAType() throws Exception {
        server.signUp("13900000032", "secret1");
        // as the circle feed opens it: no "type" extra, reporting allowed by default
        SharePostActivity sheet = Robolectric.buildActivity(SharePostActivity.class, new Intent()
                .putExtra("title", "晨跑").putExtra("content", "一起来运动")
                .putExtra("sharelink", server.server().baseUrl() + "feed/1").putExtra("feedId", "1")).setup().get();
        // Only that the sheet finishes is checked here; where the report leads is not asserted.
        tap(sheet, R.id.report);
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void aShareLinkGetsItsQrCode() throws Exception {
        InviteEntity.InviteDesc invite = new InviteEntity.InviteDesc();
        invite.nickname = "小燃";
        invite.code = "RUN2024";
        String link = server.server().baseUrl() + "invite/RUN2024";
        // FROM set to "youhui" together with an INVITE_ENTITY makes the sheet draw the QR code of
        // the share link into er_zxing.
        SharePostActivity sheet = Robolectric.buildActivity(SharePostActivity.class, new Intent()
                .putExtra("FROM", "youhui").putExtra("title", "邀请").putExtra("content", "一起来运动")
                .putExtra("sharelink", link).putExtra("INVITE_ENTITY", invite)).setup().get();
        ImageView code = sheet.findViewById(R.id.er_zxing);
        // The code is drawn asynchronously, so the test waits for a BitmapDrawable to be set on
        // the view.
        assertTrue(TestServer.until(() -> code.getDrawable() instanceof BitmapDrawable));
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // This reads the ARGB pixels row by row, with the bitmap width as the stride, which is the
        // layout RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance into black and white modules. QRCodeReader throws
        // when it finds no code, which fails the test.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(link, decoded);
        // Unlike an entry tap, showing the code leaves the sheet open.
        assertFalse(sheet.isFinishing());
    }
}
