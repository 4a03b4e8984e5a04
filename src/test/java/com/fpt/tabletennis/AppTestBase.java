package com.fpt.tabletennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fpt.tabletennis.base.GlobalApplication;
import com.fpt.tabletennis.bean.LoginInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

/** What every screen test shares: the server reset to its seed, a logged-out app, and waiting for answers. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    /** A list page of one row that counts two pages in all. */
    protected static final String FIRST_OF_TWO_PAGES = "{\"total\":\"6\",\"num\":\"5\",\"list\":[{\"id\":\"3\",\"acturl\":\"\","
            + "\"actname\":\"社区乒乓球联赛\",\"actplace\":\"浦东新区社区中心\",\"actstart\":\"2026-12-20 10:00\",\"bmjs\":\"1\"}]}";

    protected ApiServer server;

    @Before
    public void resetState() throws Exception {
        // On a device the public directories (Download, ...) lie below the external storage directory, from which
        // FileProvider resolves external-path roots; Robolectric keeps the two apart, so join them as a device does.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        server = AppTestRunner.server;
        server.reset();
        LoginInfo.setSessId(null);
        LoginInfo.setSessName(null);
        LoginInfo.setToken(null);
        LoginInfo.setUid(null);
        GlobalApplication.NICKNAME = "";
        GlobalApplication.ICON = "";
        GlobalApplication.UNION_ID = "";
        GlobalApplication.OPEN_ID = "";
        GlobalApplication.BIND = true;
        // The privacy consent is given, except in the test of the consent dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("procotolData", 0).edit()
                .putBoolean("procotol", true).commit();
    }

    /** Runs the main looper until the condition holds: network answers arrive on other threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static void waitForToast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the STS token the app asks for at start (read as held: asking for it waits on this thread). */
    protected static void waitForOssToken() throws Exception {
        Object provider = ReflectionHelpers.getField(GlobalApplication.getOSSClient(), "credentialProvider");
        waitFor("OSS token", () -> ReflectionHelpers.getField(provider, "ossFederationToken") != null);
    }

    /** A finger dragging the list up past its end, then the 1 s the screen waits before loading. */
    protected static void pullUp(Activity screen) {
        PullToRefreshListView pull = screen.findViewById(R.id.pullToRefreshView);
        ListView list = pull.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() - 20;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 300, 0));
        assertEquals("正在加载", ((TextView) pull.getChildAt(2)).getText().toString().split("\n")[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits until the refreshing label below the list is gone again. */
    protected static void waitForRefreshEnd(Activity screen) throws Exception {
        View footer = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshView)).getChildAt(2);
        waitFor("the refresh to end", () -> footer.getVisibility() == View.GONE);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The screen the app asked Android to open next, checked by class, started as Android would. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        assertNotNull("no screen was opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Waits until the app opens a screen (answers arrive later), then does what next(type) does. */
    protected static <T extends Activity> T waitForNext(Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(type);
    }

    /** The home screen opened on its mine page, as SettingActivity's logout opens it. */
    protected static com.fpt.tabletennis.activity.MainActivity minePage() {
        return start(com.fpt.tabletennis.activity.MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                com.fpt.tabletennis.activity.MainActivity.class).putExtra("page", 1));
    }

    protected static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A time field (created, bmjz, actstart, actexit) of a stored activity, as the server writes it. */
    protected String time(String id, String field) throws Exception {
        JSONArray all = new JSONArray(server.activities());
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getString("id").equals(id)) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(a.getLong(field) * 1000));
            }
        }
        throw new AssertionError("no activity " + id);
    }

    /** Logs the seeded phone account in the way the app does: the phone login screen. */
    protected void login() throws Exception {
        com.fpt.tabletennis.activity.PhoneLoginActivity screen = start(com.fpt.tabletennis.activity.PhoneLoginActivity.class);
        type(screen, R.id.et_phone, "13800000000");
        type(screen, R.id.et_password, "123456");
        click(screen, R.id.bt_phone_login);
        waitForToast("登录成功!");
        nextIntent();
    }
}
