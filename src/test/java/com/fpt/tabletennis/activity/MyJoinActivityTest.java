/*
 * Checks the logged-in user's joined list, reached from the mine page. It covers two finished
 * entries whose rows open the detail screen, and a failed next page that ends the pull and is
 * requested again on the next pull.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class MyJoinActivityTest extends AppTestBase {

    @Test
    public void myJoinedListsJoinedActivitiesMarksFinishedAndOpensDetail() throws Exception {
        login();
        MainActivity main = minePage();
        click(main, R.id.ll_join);
        MyJoinActivity screen = next(MyJoinActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        waitFor("joined list", () -> list.getAdapter().getCount() > 0);
        // Both default entries are over, so each shows the finished badge and hides the apply
        // label.
        assertEquals(2, list.getAdapter().getCount());
        String[] names = {"企业乒乓球邀请赛", "社区乒乓球联赛"};
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], text(row, R.id.tv_competition_name));
            assertEquals(View.VISIBLE, row.findViewById(R.id.rl_finished).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.tv_apply).getVisibility());
        }

        // A row tap opens Info1Activity rather than InfoActivity.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ll_root).performClick();
        Info1Activity info = next(Info1Activity.class);
        waitFor("detail", () -> "社区乒乓球联赛".equals(text(info, R.id.tv_activity_name)));
        assertEquals("浦东新区社区中心", text(info, R.id.tv_location));
    }

    @Test
    public void failedPullEndsTheRefreshAndAsksForThePageAgain() throws Exception {
        login();
        // Two replies are queued: the FIRST_OF_TWO_PAGES body, then a 500 for the next request.
        server.answer("/match/myjoin", 200, FIRST_OF_TWO_PAGES, 0);
        server.answer("/match/myjoin", 500, "{\"status\":500}", 0);
        MyJoinActivity screen = start(MyJoinActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        waitFor("page 1", () -> list.getCount() == 1);
        pullUp(screen);
        waitForRefreshEnd(screen);
        pullUp(screen);
        // There are three requests: page 1, the failed page 2, and page 2 again, so the third
        // body, at index 2, must ask for page 2.
        waitFor("page 2 asked for again", () -> server.requests("/match/myjoin").size() == 3);
        assertEquals("{\"current_page\":\"2\"}", server.requests("/match/myjoin").get(2));
    }
}
