/*
 * Drives the phone login screen end to end against the test server by typing a phone and password,
 * pressing login and checking the toast, the login state kept in LoginInfo and GlobalApplication,
 * and which screen comes next. The first test then reopens the screen to see what a successful
 * login leaves saved on the device. The second test checks that a wrong password changes none of
 * that state and starts no screen.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.GlobalApplication;
import com.fpt.tabletennis.bean.LoginInfo;

import org.junit.Test;

public class PhoneLoginActivityTest extends AppTestBase {

    @Test
    public void seededAccountLogsInOpensHomeAndIsRemembered() throws Exception {
        PhoneLoginActivity screen = start(PhoneLoginActivity.class);
        type(screen, R.id.et_phone, "13800000000");
        type(screen, R.id.et_password, "123456");
        click(screen, R.id.bt_phone_login);
        waitForToast("登录成功!");
        assertTrue(LoginInfo.isLogin());
        assertEquals("1", LoginInfo.getUid());
        assertTrue(GlobalApplication.getLoginStatus());
        // On success the home screen opens and the login screen finishes, so going back does not
        // return to the filled-in form.
        next(MainActivity.class);
        assertTrue(screen.isFinishing());

        // A fresh login screen is filled with the phone number saved by the last successful login.
        PhoneLoginActivity again = start(PhoneLoginActivity.class);
        assertEquals("13800000000", ((EditText) again.findViewById(R.id.et_phone)).getText().toString());
        // the password is not kept on the device
        assertEquals("", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
        assertFalse(GlobalApplication.getPref().contains("password"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        PhoneLoginActivity screen = start(PhoneLoginActivity.class);
        type(screen, R.id.et_phone, "13800000000");
        type(screen, R.id.et_password, "654321");
        click(screen, R.id.bt_phone_login);
        waitForToast("用户名或密码不正确!");
        assertFalse(LoginInfo.isLogin());
        assertFalse(GlobalApplication.getLoginStatus());
        // A refused login starts nothing, and the screen stays open for another try.
        assertNull(nextIntent());
        assertFalse(screen.isFinishing());
    }
}
