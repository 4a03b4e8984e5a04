/*
 * Checks the main screen's two tabs and its back-button exit flow. A start lands on page 0 and
 * asks for storage read and write permissions. Tapping a tab moves the pager and recolours its
 * label and icon. Two back presses in a row open an exit dialog whose confirm finishes every open
 * screen.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsHomeAndTabsSwitchPages() throws Exception {
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // The selected tab turns red with its highlighted icon, and the other label goes to the
        // hint grey.
        click(main, R.id.rl_mine);
        assertEquals(1, pager.getCurrentItem());
        int red = main.getResources().getColor(R.color.red);
        int grey = main.getResources().getColor(R.color.black_hint);
        assertEquals(red, ((TextView) main.findViewById(R.id.tv_mine)).getCurrentTextColor());
        assertEquals(grey, ((TextView) main.findViewById(R.id.tv_main)).getCurrentTextColor());
        assertEquals(R.mipmap.wode_y, shadowOf(((ImageView) main.findViewById(R.id.iv_mine)).getDrawable()).getCreatedFromResId());

        click(main, R.id.rl_main);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(red, ((TextView) main.findViewById(R.id.tv_main)).getCurrentTextColor());
        assertEquals(R.mipmap.shouye_y, shadowOf(((ImageView) main.findViewById(R.id.iv_main)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backTwiceOpensExitDialogWhoseConfirmClosesEveryScreen() throws Exception {
        MainActivity main = start(MainActivity.class);
        // A second screen is opened only to show that the exit confirm also finishes it.
        AboutActivity other = start(AboutActivity.class);
        back(main);
        // The first back only shows a snackbar hint; it neither opens the dialog nor finishes the
        // screen.
        assertEquals("再点击一次退出软件", text(main, android.support.design.R.id.snackbar_text));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());

        back(main);
        // The second back inside the timer window opens the exit dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
        // MainActivity's static back flag clears on a 2 s timer: let it, so no other test inherits it
        Thread.sleep(2100);
    }

    /**
     * Sends a full back press, down then up, and idles the main looper so posted work such as the
     * snackbar or dialog runs before the caller checks.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
