/*
 * Drives the WeChat row of the account screen, reached from settings after login. One tap unbinds
 * and a second tap, with WeChat installed, binds again through the WeChat entry screen. Each
 * result is checked on screen and in the stub server's user record.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountActivityTest extends AppTestBase {

    /**
     * Reads the binding label, which shows either bound or not bound.
     */
    private static String band(AccountActivity account) {
        return ((TextView) account.findViewById(R.id.tv_band)).getText().toString();
    }

    @Test
    public void unbindThenBindThroughWeChat() throws Exception {
        login();
        click(start(SettingActivity.class), R.id.rl_account_setting);
        AccountActivity account = next(AccountActivity.class);
        assertEquals("已绑定", band(account));

        click(account, R.id.rl_band_wx);
        waitForToast("微信解绑成功!");
        assertEquals("未绑定", band(account));
        assertTrue(server.user("13800000000").contains("\"weixin\":\"\""));
        // A freshly started account screen must also read not bound, so the state comes from the
        // server or saved data, not from the old view.
        assertEquals("未绑定", band(start(AccountActivity.class)));

        WXLoginActivityTest.installWeChat();
        click(account, R.id.rl_band_wx);
        next(WXEntryActivity.class);
        AccountActivity back = waitForNext(AccountActivity.class);
        assertEquals("微信绑定成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("已绑定", band(back));
        assertTrue(server.user("13800000000").contains("\"weixin\":\"oWxBound001\""));
    }
}
