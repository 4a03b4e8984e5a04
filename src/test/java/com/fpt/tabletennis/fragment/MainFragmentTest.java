/*
 * Covers the home page in three parts. The privacy consent dialog shows when the procotol flag in
 * the procotolData preferences is false. Banners open their page, and list rows open the activity
 * detail. Agreeing to the consent stores true. Refusing once shows a second dialog, and refusing
 * that one finishes the home screen. Dialogs are found through ShadowDialog's latest dialog, so
 * comparing dialog identity shows whether a new one appeared.
 */
package com.fpt.tabletennis.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.activity.BannerActivity;
import com.fpt.tabletennis.activity.InfoActivity;
import com.fpt.tabletennis.activity.MainActivity;
import com.fpt.tabletennis.activity.UserProcotolActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainFragmentTest extends AppTestBase {

    @Test
    public void consentAgreedIsKeptAndItsLinkOpensTheProtocol() throws Exception {
        // commit writes the false flag before the screen starts, so the consent dialog is shown.
        prefs().edit().putBoolean("procotol", false).commit();
        start(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertEquals("隐私保护政策更新说明", text(content, R.id.tv_title));
        TextView message = content.findViewById(R.id.tv_message);
        Spanned spanned = (Spanned) message.getText();
        // Clicks the first link span in the message, as tapping the link would.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(message);
        UserProcotolActivity protocol = next(UserProcotolActivity.class);
        assertEquals("file:///android_asset/procotol.html",
                shadowOf((WebView) protocol.findViewById(R.id.wv_show)).getLastLoadedUrl());

        assertEquals("同意", text(content, R.id.positiveButton));
        content.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("procotol", false));
        start(MainActivity.class);
        // The latest dialog is unchanged, so once consent is stored a later start shows no new
        // dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void consentRefusedTwiceClosesTheHome() throws Exception {
        prefs().edit().putBoolean("procotol", false).commit();
        MainActivity main = start(MainActivity.class);
        Dialog first = ShadowDialog.getLatestDialog();
        View content = first.getWindow().getDecorView();
        assertEquals("不同意", text(content, R.id.negativeButton));
        content.findViewById(R.id.negativeButton).performClick();
        // The first refusal closes the dialog and shows a second one with the final choice.
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        content = second.getWindow().getDecorView();
        assertEquals("同意并使用", text(content, R.id.positiveButton));
        assertEquals("不同意并退出", text(content, R.id.negativeButton));
        content.findViewById(R.id.negativeButton).performClick();
        assertTrue(main.isFinishing());
        // getBoolean defaults to true here, so reading false proves the stored false flag is still
        // there.
        assertFalse(prefs().getBoolean("procotol", true));
    }

    @Test
    public void bannerOpensItsPage() throws Exception {
        MainActivity main = start(MainActivity.class);
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
        waitFor("banners", () -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        // Runs the queued main-thread work so the pager has its page views before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(0).performClick();
        BannerActivity banner = next(BannerActivity.class);
        // The expected address is built from the tabletennis.host system property, and both the
        // intent extra and the loaded page must equal it.
        String url = "https://" + System.getProperty("tabletennis.host") + "/example-bucket/pages/notice.html";
        assertEquals(url, banner.getIntent().getStringExtra("url"));
        assertEquals(url, shadowOf((WebView) banner.findViewById(R.id.wv_banner)).getLastLoadedUrl());
    }

    @Test
    public void homeListShowsSeededActivitiesAndOpensDetail() throws Exception {
        MainActivity main = start(MainActivity.class);
        ListView list = main.findViewById(R.id.pullToRefreshView);
        waitFor("activities", () -> list.getAdapter().getCount() > 1);
        // one header row, then page 1 of the seed, newest first
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("新年乒乓球嘉年华", text(row, R.id.tv_competition_name));
        // Row 1 is activity 7, the newest, which is also the one the click below opens.
        assertEquals("赛事日期：" + time("7", "actstart"), text(row, R.id.tv_competition_time));
        assertEquals("长宁区文化中心", text(row, R.id.tv_location));
        // Row 1 shows the days left, while row 2 is an activity that has already ended.
        assertEquals("20天", text(row, R.id.tv_left_time));
        assertEquals("已结束", text(list.getAdapter().getView(2, null, list), R.id.tv_left_time));

        row.findViewById(R.id.ll_root).performClick();
        InfoActivity info = next(InfoActivity.class);
        assertEquals("7", info.getIntent().getStringExtra("id"));
    }

    /**
     * Preferences file that holds the consent flag, opened with mode 0 (private).
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("procotolData", 0);
    }
}
