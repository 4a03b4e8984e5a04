/*
 * Logs in through WeChat with an openid that the stub server has no user for, which lands on the
 * phone-binding screen. From there it checks the phone-number rule, the code request and its
 * countdown, the refusal of an incomplete form, and a bind that logs the user in.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.GlobalApplication;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BandPhoneActivityTest extends AppTestBase {

    /**
     * Clears the openid so later tests log in as the server's usual WeChat user.
     */
    @After
    public void clearWeChatUser() {
        System.clearProperty("tabletennis.wechat.openid");
    }

    @Test
    public void newWeChatUserBindsPhoneWithCodeAndLogsIn() throws Exception {
        System.setProperty("tabletennis.wechat.openid", "oWxNew002");
        WXLoginActivityTest.installWeChat();
        click(start(WXLoginActivity.class), R.id.rl_wx_login);
        next(WXEntryActivity.class);
        BandPhoneActivity band = waitForNext(BandPhoneActivity.class);
        TextView verify = band.findViewById(R.id.tv_verify);
        String label = verify.getText().toString();

        // Ten digits, one short of the 11-digit number used next, must be refused before any code
        // is asked for.
        type(band, R.id.et_phone, "1390000000");
        click(band, R.id.tv_verify);
        // Idling the main looper lets the snackbar with the error appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = band.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("请检查手机号码是否正确!", snack.getText().toString());
        assertNull(server.lastCode("1390000000"));

        type(band, R.id.et_phone, "13900000001");
        type(band, R.id.et_password, "abc123");
        click(band, R.id.tv_verify);
        waitForToast("已发送验证码至您的手机!");
        String code = server.lastCode("13900000001");
        assertTrue(code != null);
        assertFalse(verify.isEnabled());
        // After sending, the button counts down as digits followed by s, replacing its original
        // label.
        assertTrue(verify.getText().toString().matches("\\d+s") && !verify.getText().toString().equals(label));

        click(band, R.id.bt_band);
        assertEquals("请完善信息!", ShadowToast.getTextOfLatestToast());

        // The code the stub server issued for this number completes the form.
        type(band, R.id.et_verify, code);
        click(band, R.id.bt_band);
        waitForToast("绑定成功!");
        next(MainActivity.class);
        assertTrue(LoginInfo.isLogin());
        assertTrue(GlobalApplication.getLoginStatus());
        String user = server.user("13900000001");
        assertTrue(user.contains("\"weixin\":\"oWxNew002\"") && user.contains("\"password\":\"abc123\""));
    }
}
