/*
 * Follows publishing an activity from the home screen. A picture is chosen from the gallery or the
 * camera and uploaded to object storage while a progress dialog shows. A stop time is then picked
 * and the form is submitted, and the stored record and the home list are checked. The test server
 * keeps both the activity records and the uploaded object keys, which the asserts read back.
 * Uploads need the storage token, so each test logs in and waits for it first. Object keys are
 * user-dir/, a 36-character id, an underscore and the file's own name.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.util.OSSUtils;
import com.fpt.tabletennis.widget.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.regex.Pattern;

public class PublishActivityTest extends AppTestBase {
    /**
     * Bytes written as the picture file in both tests.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAADklEQVR4nGOoQAIMxHEASVIWgdx3xewAAAAASUVORK5CYII=");

    @Test
    public void publishUploadsPictureAndStoresActivity() throws Exception {
        login();
        waitForOssToken();
        MainActivity main = start(MainActivity.class);
        View rl = main.findViewById(R.id.rl_publish);
        // The publish entry is driven by a raw touch pair, down at time 0 and up at time 10,
        // instead of performClick.
        rl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        rl.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        PublishActivity publish = next(PublishActivity.class);

        click(publish, R.id.iv_add_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The public pictures directory may not exist yet in the test file system, and without it
        // the write below fails.
        dir.mkdirs();
        File picture = new File(dir, "pick.png");
        Files.write(picture.toPath(), PNG);
        // Hands the picked file's Uri back as the gallery result, which starts the upload and
        // shows the progress dialog.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        View img = publish.findViewById(R.id.iv_img);
        waitFor("picture", () -> img.getVisibility() == View.VISIBLE && ((android.widget.ImageView) img).getDrawable() != null);
        // Once the picture is shown, the progress dialog is gone and the add button is hidden.
        assertFalse(progress.isShowing());
        assertEquals(View.INVISIBLE, publish.findViewById(R.id.iv_add_img).getVisibility());
        assertTrue(server.objectKeys().stream().anyMatch(k -> k.matches("user-dir/[0-9a-f-]{36}_pick\\.png")));

        click(publish, R.id.tv_stop_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(2099);
        ((NumberPicker) picker.findViewById(R.id.np_month)).setValue(12);
        ((NumberPicker) picker.findViewById(R.id.np_day)).setValue(31);
        ((NumberPicker) picker.findViewById(R.id.np_hour)).setValue(10);
        ((NumberPicker) picker.findViewById(R.id.np_minute)).setValue(30);
        // Confirms the five picker values, which the field then shows as yyyy-MM-dd HH:mm.
        picker.findViewById(R.id.tv_select).performClick();
        assertEquals("2099-12-31 10:30", ((TextView) publish.findViewById(R.id.tv_stop_time)).getText().toString());

        type(publish, R.id.et_activity_name, "夏季乒乓球挑战赛");
        type(publish, R.id.et_location, "黄浦区体育馆");
        type(publish, R.id.et_cost, "0");
        // The description is still empty, so the form is refused and nothing is stored.
        click(publish, R.id.bt_publish);
        waitForToast("请完善信息!");
        type(publish, R.id.et_info, "个人挑战赛。");
        click(publish, R.id.bt_publish);
        waitForToast("发布成功!");

        JSONArray stored = new JSONArray(server.activities());
        JSONObject added = stored.getJSONObject(stored.length() - 1);
        // Seven seeded activities plus the new one give 8, and the new one is stored last.
        assertEquals(8, stored.length());
        assertEquals("夏季乒乓球挑战赛", added.getString("actname"));
        assertEquals("个人挑战赛。", added.getString("actdesc"));
        assertTrue(added.getString("acturl").matches(Pattern.quote(OSSUtils.host) + "/user-dir/[0-9a-f-]{36}_pick\\.png"));
        // actexit is kept in seconds: the picked stop time, parsed in the device's time zone, in
        // milliseconds divided by 1000.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2099-12-31 10:30").getTime() / 1000, added.getLong("actexit"));
        // The owner is the uid of the logged-in user, the same "1" that login gives.
        assertEquals("1", added.getString("owner"));

        MainActivity home = next(MainActivity.class);
        ListView list = home.findViewById(R.id.pullToRefreshView);
        waitFor("home list", () -> list.getAdapter().getCount() > 1);
        // Row 0 of the home list is not an activity, so row 1 is the newest one, the activity just
        // published.
        View row = list.getAdapter().getView(1, null, list);
        assertNotNull(row);
        assertEquals("夏季乒乓球挑战赛", ((TextView) row.findViewById(R.id.tv_competition_name)).getText().toString());

        // a new publish screen starts without the picture of the last one
        PublishActivity again = start(PublishActivity.class);
        type(again, R.id.et_activity_name, "秋季乒乓球挑战赛");
        type(again, R.id.et_location, "黄浦区体育馆");
        type(again, R.id.et_cost, "0");
        type(again, R.id.et_info, "个人挑战赛。");
        click(again, R.id.bt_publish);
        waitForToast("请完善信息!");
        // The count is still 8 because the refused form stored nothing.
        assertEquals(8, new JSONArray(server.activities()).length());
    }

    @Test
    public void cameraPictureUploads() throws Exception {
        login();
        waitForOssToken();
        PublishActivity publish = start(PublishActivity.class);
        click(publish, R.id.iv_add_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera writes into this Uri, and its last path segment is the file name the app
        // chose.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String name = output.getLastPathSegment();
        assertEquals("content://com.fpt.tabletennis.fileprovider/download/" + name, output.toString());
        // The test stands in for the camera by writing the bytes under that name into the public
        // downloads directory, where the provider's download path is expected to lead.
        Files.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).toPath(), PNG);
        // The camera result carries no data intent, so the app must read the file it asked the
        // camera to write.
        shadowOf(publish).receiveResult(shot.intent, Activity.RESULT_OK, null);
        android.widget.ImageView img = publish.findViewById(R.id.iv_img);
        waitFor("picture", () -> img.getVisibility() == View.VISIBLE && img.getDrawable() != null);
        assertTrue(server.objectKeys().stream().anyMatch(k -> k.matches("user-dir/[0-9a-f-]{36}_" + Pattern.quote(name))));
    }
}
