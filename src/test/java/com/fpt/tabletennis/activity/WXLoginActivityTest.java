/*
 * Checks WeChat sign-in from WXLoginActivity through WXEntryActivity, with the WeChat user chosen
 * by the tabletennis.wechat.openid system property. The tests cover four cases: no WeChat client
 * installed, a user already bound to an account, a sign-in that fails, and an unbound user who is
 * sent on to bind a phone. The property is cleared after every test, so a test that does not set
 * it gets the default user, who is bound to uid 1.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.GlobalApplication;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WXLoginActivityTest extends AppTestBase {

    /**
     * Registers a package under WeChat's package name with Robolectric's package manager, so the
     * app sees the client as installed.
     */
    static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Clears the property so a user set in one test does not carry over into the next.
     */
    @After
    public void clearWeChatUser() {
        System.clearProperty("tabletennis.wechat.openid");
    }

    @Test
    public void withoutWeChatOnlyToasts() throws Exception {
        click(start(WXLoginActivity.class), R.id.rl_wx_login);
        assertEquals("您还未安装微信客户端!", ShadowToast.getTextOfLatestToast());
        // Without the client only a toast appears, and no screen is started.
        assertNull(nextIntent());
    }

    @Test
    public void boundWeChatUserLogsInToHome() throws Exception {
        installWeChat();
        click(start(WXLoginActivity.class), R.id.rl_wx_login);
        WXEntryActivity entry = next(WXEntryActivity.class);
        waitForToast("登录成功!");
        next(MainActivity.class);
        // The entry screen finishes once it hands over to the home screen.
        assertTrue(entry.isFinishing());
        assertTrue(LoginInfo.isLogin());
        assertEquals("1", LoginInfo.getUid());
        assertTrue(GlobalApplication.getLoginStatus());
        assertEquals("球友小王", GlobalApplication.NICKNAME);
        // the code is exchanged by the server, which keeps the app secret
        assertFalse(server.requests("/match/getopenid").get(0).contains("secret"));
    }

    @Test
    public void cancelledSignInToastsAndCloses() throws Exception {
        // Set before the login click, so this sign-in ends in the failure toast and logs nobody
        // in.
        System.setProperty("tabletennis.wechat.openid", "");
        installWeChat();
        click(start(WXLoginActivity.class), R.id.rl_wx_login);
        WXEntryActivity entry = next(WXEntryActivity.class);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertFalse(LoginInfo.isLogin());
    }

    @Test
    public void unboundWeChatUserIsSentToBindPhone() throws Exception {
        System.setProperty("tabletennis.wechat.openid", "oWxNew002");
        installWeChat();
        click(start(WXLoginActivity.class), R.id.rl_wx_login);
        WXEntryActivity entry = next(WXEntryActivity.class);
        // An unbound user goes to phone binding without being logged in. The WeChat ids are kept
        // on GlobalApplication for that step.
        waitForNext(BandPhoneActivity.class);
        assertTrue(entry.isFinishing());
        assertFalse(LoginInfo.isLogin());
        assertFalse(GlobalApplication.getLoginStatus());
        assertEquals("oWxNew002", GlobalApplication.OPEN_ID);
        assertEquals("uNew002", GlobalApplication.UNION_ID);
    }
}
