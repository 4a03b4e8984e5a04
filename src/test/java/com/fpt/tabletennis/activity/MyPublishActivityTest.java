/*
 * Checks the logged-in user's published list and its detail screen. It covers row contents and the
 * row tap, paging that survives both a pull made before page 1 arrives and a failed page, and a
 * detail reply lacking most fields.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyPublishActivityTest extends AppTestBase {

    @Test
    public void myPublishedListsOwnActivitiesAndOpensDetail() throws Exception {
        login();
        MainActivity main = minePage();
        click(main, R.id.ll_publish);
        MyPublishActivity screen = next(MyPublishActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        waitFor("published list", () -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("少儿乒乓球训练营", text(first, R.id.tv_competition_name));
        // The first entry is still open: it shows ten days remaining and no finished badge.
        assertEquals("10天", text(first, R.id.tv_left_time));
        assertEquals(View.GONE, first.findViewById(R.id.rl_finished).getVisibility());
        assertEquals("春季乒乓球公开赛", text(list.getAdapter().getView(1, null, list), R.id.tv_competition_name));

        first.findViewById(R.id.ll_root).performClick();
        Info1Activity info = next(Info1Activity.class);
        waitFor("detail", () -> "少儿乒乓球训练营".equals(text(info, R.id.tv_activity_name)));
        assertEquals("静安区体育中心", text(info, R.id.tv_location));
        // The price shows as the plain figure 50.
        assertEquals("50", text(info, R.id.tv_cost));
    }

    @Test
    public void pullsBeforePage1AndAfterAFailedPageStillReachPage2() throws Exception {
        login();
        // Page 1 is held back 1500 so the first pull lands before the list has loaded.
        server.answer("/match/myreleactlist", 200, FIRST_OF_TWO_PAGES, 1500);
        server.answer("/match/myreleactlist", 500, "{\"status\":500}", 0);
        MyPublishActivity screen = start(MyPublishActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        pullUp(screen);
        // That early pull must answer with the all-loaded toast.
        waitForToast("数据已加载完毕!");
        waitFor("page 1", () -> list.getCount() == 1);
        pullUp(screen);
        waitForRefreshEnd(screen);
        // After the 500 ends the refresh, another pull must request page 2 again.
        pullUp(screen);
        waitFor("page 2 asked for again", () -> server.requests("/match/myreleactlist").size() == 3);
        // Index 2 is the third request: page 1, the failed page 2, then its retry.
        assertEquals("{\"current_page\":\"2\"}", server.requests("/match/myreleactlist").get(2));
    }

    @Test
    public void detailWithoutStateStillShows() throws Exception {
        // The reply carries only id, name and place, with no state or time fields, and the screen
        // must still fill what it has.
        server.answer("/match/releact", 200, "{\"id\":\"4\",\"actname\":\"少儿乒乓球训练营\",\"actplace\":\"静安区体育中心\"}", 0);
        Info1Activity info = start(Info1Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Info1Activity.class).putExtra("id", "4"));
        waitFor("detail", () -> "少儿乒乓球训练营".equals(text(info, R.id.tv_activity_name)));
        assertEquals("静安区体育中心", text(info, R.id.tv_location));
    }
}
