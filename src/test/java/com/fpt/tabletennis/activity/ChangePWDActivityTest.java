/*
 * Changes the logged-in test user's password with a verification code, then logs in with the old
 * and the new password to prove it. Finally it makes the code endpoint answer with a failure
 * status.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.GlobalApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangePWDActivityTest extends AppTestBase {

    /**
     * Logs in on the phone screen with the given password and waits for the given toast, whether
     * success or refusal.
     */
    private void phoneLogin(String password, String toast) throws Exception {
        PhoneLoginActivity screen = start(PhoneLoginActivity.class);
        type(screen, R.id.et_phone, "13800000000");
        type(screen, R.id.et_password, password);
        click(screen, R.id.bt_phone_login);
        waitForToast(toast);
    }

    @Test
    public void codeChangesPasswordAndLogsOut() throws Exception {
        login();
        click(start(SettingActivity.class), R.id.rl_password_setting);
        ChangePWDActivity change = next(ChangePWDActivity.class);
        type(change, R.id.et_phone, "13800000000");
        click(change, R.id.tv_verify);
        waitForToast("已发送验证码至您的手机!");
        assertTrue(server.lastCode("13800000000") != null);
        assertFalse(change.findViewById(R.id.tv_verify).isEnabled());
        type(change, R.id.et_password, "new654");
        click(change, R.id.bt_change);
        // Without the code the form counts as incomplete.
        assertEquals("请完善信息!", ShadowToast.getTextOfLatestToast());

        type(change, R.id.et_verify, server.lastCode("13800000000"));
        click(change, R.id.bt_change);
        waitForToast("密码修改成功!");
        assertFalse(GlobalApplication.getLoginStatus());
        // A successful change logs out and returns to the main screen on page 1, the mine page.
        assertEquals(1, ((ViewPager) next(MainActivity.class).findViewById(R.id.viewPager)).getCurrentItem());

        phoneLogin("123456", "用户名或密码不正确!");
        assertFalse(GlobalApplication.getLoginStatus());
        phoneLogin("new654", "登录成功!");
        assertTrue(GlobalApplication.getLoginStatus());

        ChangePWDActivity refused = start(ChangePWDActivity.class);
        type(refused, R.id.et_phone, "13800000000");
        // The queued reply with status 3 answers the next code request, and it must yield the
        // send-error toast.
        server.answer("/umoneyapi/zhmmcode", 200, "{\"status\":3}", 0);
        click(refused, R.id.tv_verify);
        waitForToast("发送验证码错误!");
    }
}
