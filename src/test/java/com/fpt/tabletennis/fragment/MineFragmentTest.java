/*
 * Covers the mine page in three parts. It checks that the service phone is loaded from the server
 * and dialled. It checks that each entry leads to WeChat login while logged out and to its own
 * screen after login. Finally, it changes the avatar by picking from the album, cropping, saving
 * and uploading. ENTRIES and the screens array in the first test are paired by index.
 */
package com.fpt.tabletennis.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.activity.AboutActivity;
import com.fpt.tabletennis.activity.FeedbackActivity;
import com.fpt.tabletennis.activity.MainActivity;
import com.fpt.tabletennis.activity.MyJoinActivity;
import com.fpt.tabletennis.activity.MyPublishActivity;
import com.fpt.tabletennis.activity.SettingActivity;
import com.fpt.tabletennis.activity.WXLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class MineFragmentTest extends AppTestBase {
    /**
     * The order must match the screens array in the first test, which is paired with this one
     * index by index.
     */
    private static final int[] ENTRIES = {R.id.ll_publish, R.id.ll_join, R.id.ll_feedback, R.id.ll_about, R.id.ll_setting};

    private static String opened() {
        // Expects an activity to have been started; with none, nextIntent gives null and this
        // throws.
        return nextIntent().getComponent().getClassName();
    }

    @Test
    public void minePageShowsServicePhoneAndOpensEntriesByLogin() throws Exception {
        MainActivity main = minePage();
        TextView phone = main.findViewById(R.id.tv_phone);
        // The number arrives from the server after the page opens, so the test waits for it before
        // dialling.
        waitFor("service phone", () -> "400-800-1234".equals(phone.getText().toString()));
        click(main, R.id.ll_phone);
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());

        assertEquals("请登录", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        click(main, R.id.tv_username);
        // While logged out, the username label itself also leads to login.
        assertEquals(WXLoginActivity.class.getName(), opened());
        for (int id : ENTRIES) {
            click(main, id);
            assertEquals(WXLoginActivity.class.getName(), opened());
        }

        login();
        // The mine page is opened again after login so it shows the logged-in name.
        main = minePage();
        assertEquals("球友小王", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        Class<?>[] screens = {MyPublishActivity.class, MyJoinActivity.class, FeedbackActivity.class, AboutActivity.class, SettingActivity.class};
        for (int i = 0; i < ENTRIES.length; i++) {
            click(main, ENTRIES[i]);
            assertEquals(screens[i].getName(), opened());
        }
    }

    @Test
    public void avatarFromAlbumIsCroppedSavedAndUploaded() throws Exception {
        waitForOssToken();
        MainActivity main = minePage();
        // Tapping the avatar opens a dialog with the camera item first and the album item second.
        click(main, R.id.iv_icon);
        LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.ll_content);
        assertEquals("拍照上传", ((TextView) items.getChildAt(0)).getText().toString());
        TextView album = (TextView) items.getChildAt(1);
        assertEquals("图库选择上传", album.getText().toString());
        album.performClick();

        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The picked picture is passed to a crop step as a second activity started for a result.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertTrue(crop.intent.getBooleanExtra("return-data", false));
        // the crop app may read the picture's content Uri
        assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The crop result returns the bitmap in the "data" extra, which the app saves and uploads.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The uploaded name has the form IMG_, eight digits, an underscore, six digits and .jpg.
        waitFor("avatar upload", () -> server.objectKeys().stream().anyMatch(k -> k.matches("user-dir/[0-9a-f-]{36}_IMG_\\d{8}_\\d{6}\\.jpg")));
        String key = server.objectKeys().stream().filter(k -> k.startsWith("user-dir/")).findFirst().get();
        // 46 is 9 characters for "user-dir/", 36 for the id and 1 for the underscore, so the rest
        // is the file name that the app also saved in downloads.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), key.substring(46));
        assertTrue(saved.length() > 0);
    }
}
