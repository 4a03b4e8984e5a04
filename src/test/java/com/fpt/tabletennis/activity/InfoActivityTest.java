package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.bean.LoginInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class InfoActivityTest extends AppTestBase {

    private InfoActivity open(String id) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        InfoActivity info = start(InfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("id", id));
        TextView title = info.findViewById(R.id.tv_title);
        waitFor("detail " + id, () -> title.getText().length() > 0);
        return info;
    }

    @Test
    public void loggedOutApplyOpensLogin() throws Exception {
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
        assertNull(shadowOf(info).getNextStartedActivityForResult());
        assertTrue(server.joinedIds("1").contains("1"));

        MyJoinActivity join = start(MyJoinActivity.class);
        ListView rows = ((PullToRefreshListView) join.findViewById(R.id.pullToRefreshView)).getRefreshableView();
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
        waitFor("payment", () -> shadowOf(info).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, pay.requestCode);
        // the cost 30 is charged in cents
        assertTrue(pay.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"amount\":3000"));

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
        assertTrue(payment.isFinishing());
        shadowOf(info).receiveResult(pay.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        waitForToast("支付失败!");
        assertFalse(server.joinedIds("1").contains("2"));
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
        click(setting, R.id.bt_exit_login);
        nextIntent();
        assertTrue(LoginInfo.isLogin());
        click(open("1"), R.id.bt_apply);
        next(WXLoginActivity.class);
        assertFalse(server.joinedIds("1").contains("1"));
    }
}
