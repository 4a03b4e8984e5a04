/*
 * Exercises the activity detail screen against the stub server. It checks applying while logged
 * out, for a free activity, for a paid one that goes to Ping++ payment, before the detail has
 * loaded, and without a session. It also checks the shown fields, the sign-up stage and an unknown
 * id. Each detail opens by id through an intent extra, and joins are checked in the server's
 * records.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.view.BMProgress;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class InfoActivityTest extends AppTestBase {

    /**
     * Clears leftover started intents so later checks see only this screen's launches, then waits
     * until the title is filled, which marks the detail as loaded.
     */
    private InfoActivity open(String id) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        InfoActivity info = start(InfoActivity.class, detail(id));
        TextView title = info.findViewById(R.id.tv_title);
        waitFor("detail " + id, () -> title.getText().length() > 0);
        return info;
    }

    @Test
    public void loggedOutApplyOpensLogin() throws Exception {
        // Without login(), tapping apply on the free activity 1 must lead to the WeChat login
        // screen.
        click(open("1"), R.id.bt_apply);
        next(WXLoginActivity.class);
    }

    @Test
    public void freeApplyJoinsAndShowsInMyJoinList() throws Exception {
        login();
        InfoActivity info = open("1");
        assertEquals("0", ((TextView) info.findViewById(R.id.tv_cost)).getText().toString());
        click(info, R.id.bt_apply);
        waitForToast("支付成功!");
        // A free activity completes without starting any payment screen.
        assertNull(shadowOf(info).getNextStartedActivityForResult());
        assertTrue(server.joinedIds("1").contains("1"));

        MyJoinActivity join = start(MyJoinActivity.class);
        ListView rows = ((PullToRefreshListView) join.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        // The joined list holds two entries by default, so three rows means the new join was
        // added.
        waitFor("joined list", () -> rows.getAdapter().getCount() == 3);
        boolean shown = false;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView name = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_competition_name);
            shown |= "春季乒乓球公开赛".equals(name.getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    public void paidApplyGoesToPaymentAndUnpaidFails() throws Exception {
        login();
        InfoActivity info = open("2");
        click(info, R.id.bt_apply);
        // The payment screen starts asynchronously, so the test polls for it.
        waitFor("payment", () -> shadowOf(info).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, pay.requestCode);
        // the cost 30 is charged in cents
        assertTrue(pay.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"amount\":3000"));

        // Built in the sandbox, the payment screen finishes at once. Its result code and data are
        // then handed back to the detail screen as the payment answer, which must read as failed.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
        assertTrue(payment.isFinishing());
        shadowOf(info).receiveResult(pay.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        waitForToast("支付失败!");
        // A failed payment must leave activity 2 unjoined.
        assertFalse(server.joinedIds("1").contains("2"));
    }

    @Test
    public void applyWaitsForTheDetailAndChargesDecimalPricesInCents() throws Exception {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The detail reply is held back by 1000 so the first tap lands before the price is known.
        server.answer("/match/releact", 200, "{\"id\":\"2\",\"actname\":\"周末乒乓球友谊赛\",\"actprice\":\"15.5\"}", 1000);
        InfoActivity info = start(InfoActivity.class, detail("2"));
        click(info, R.id.bt_apply);
        // Tapping before the detail arrives must start nothing.
        assertNull(shadowOf(info).getNextStartedActivityForResult());
        waitFor("detail", () -> "15.5".equals(text(info, R.id.tv_cost)));
        click(info, R.id.bt_apply);
        waitFor("payment", () -> shadowOf(info).peekNextStartedActivityForResult() != null);
        String charge = shadowOf(info).getNextStartedActivityForResult().intent.getStringExtra(PaymentActivity.EXTRA_CHARGE);
        // 15.5 times 100 gives 1550 cents, with no rounding loss.
        assertTrue(charge.contains("\"amount\":1550"));
    }

    @Test
    public void applyNeedsBothSavedStatusAndSession() throws Exception {
        login();
        // a restart empties the session but keeps the saved status
        LoginInfo.setSessId(null);
        click(open("1"), R.id.bt_apply);
        next(WXLoginActivity.class);

        login();
        SettingActivity setting = start(SettingActivity.class);
        // Logging out from settings starts another screen, and nextIntent consumes that launch.
        click(setting, R.id.bt_exit_login);
        nextIntent();
        // The saved status still reads logged in after logout, yet apply must still go to login
        // and join nothing.
        assertTrue(LoginInfo.isLogin());
        click(open("1"), R.id.bt_apply);
        next(WXLoginActivity.class);
        assertFalse(server.joinedIds("1").contains("1"));
    }

    @Test
    public void detailShowsFieldsAndStage() throws Exception {
        // Activity 3 needs no login, and time() gives the expected text for a named field of that
        // record.
        InfoActivity info = start(InfoActivity.class, detail("3"));
        waitFor("detail", () -> "社区乒乓球联赛".equals(text(info, R.id.tv_activity_name)));
        assertEquals("社区乒乓球联赛", text(info, R.id.tv_title));
        assertEquals(time("3", "actstart"), text(info, R.id.tv_start_time1));
        assertEquals(time("3", "actexit"), text(info, R.id.tv_stop_time1));
        assertEquals("浦东新区社区中心", text(info, R.id.tv_location));
        assertEquals("0", text(info, R.id.tv_cost));
        assertEquals("社区居民团体赛。", text(info, R.id.tv_info));

        // sign-up closed, match not yet played: stage 1
        BMProgress stage = info.findViewById(R.id.bm_progress);
        assertEquals(time("3", "created"), text(stage, R.id.tv_start_time));
        assertEquals(time("3", "bmjz"), text(stage, R.id.tv_stop_time));
        assertEquals(time("3", "actstart"), text(stage, R.id.tv_competition_time));
        // The first step label is black and the later one is grey #999999, with the icons set to
        // the bmjz02 and bsrq mipmaps.
        assertEquals(Color.BLACK, ((TextView) stage.findViewById(R.id.tv_bmzj)).getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), ((TextView) stage.findViewById(R.id.tv_bsrq)).getCurrentTextColor());
        assertEquals(R.mipmap.bmjz02, shadowOf(((ImageView) stage.findViewById(R.id.iv_bmjz)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.bsrq, shadowOf(((ImageView) stage.findViewById(R.id.iv_bsrq)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unknownIdToastsAndCloses() throws Exception {
        InfoActivity info = start(InfoActivity.class, detail("99"));
        // Id 99 has no record on the stub server, so the screen toasts that there is no data and
        // finishes.
        waitForToast("无数据!");
        assertTrue(info.isFinishing());
    }

    /**
     * Builds the launch intent, carrying the activity id as the id extra.
     */
    private static Intent detail(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("id", id);
    }
}
