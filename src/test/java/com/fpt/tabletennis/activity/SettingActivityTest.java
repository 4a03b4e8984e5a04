/*
 * Walks the settings screen of a logged-in user. Each entry opens its own screen, and logging out
 * finishes settings and returns to the home screen on the mine page in the logged-out state. From
 * that page, entries lead to WeChat login again.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;

import org.junit.Test;

public class SettingActivityTest extends AppTestBase {

    @Test
    public void settingsOpenAccountAndPasswordAndLogoutShowsMinePageLoggedOut() throws Exception {
        login();
        MainActivity main = minePage();
        click(main, R.id.ll_setting);
        SettingActivity settings = next(SettingActivity.class);
        click(settings, R.id.rl_account_setting);
        next(AccountActivity.class);
        // Settings stays open after the account screen starts, so its next entry can still be
        // clicked.
        click(settings, R.id.rl_password_setting);
        next(ChangePWDActivity.class);

        click(settings, R.id.bt_exit_login);
        assertTrue(settings.isFinishing());
        MainActivity mine = next(MainActivity.class);
        // Page index 1 of the home pager is the mine page.
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("请登录", ((TextView) mine.findViewById(R.id.tv_username)).getText().toString());
        click(mine, R.id.ll_publish);
        assertEquals(WXLoginActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
