package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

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
        assertEquals("10天", text(first, R.id.tv_left_time));
        assertEquals(View.GONE, first.findViewById(R.id.rl_finished).getVisibility());
        assertEquals("春季乒乓球公开赛", text(list.getAdapter().getView(1, null, list), R.id.tv_competition_name));

        first.findViewById(R.id.ll_root).performClick();
        Info1Activity info = next(Info1Activity.class);
        waitFor("detail", () -> "少儿乒乓球训练营".equals(text(info, R.id.tv_activity_name)));
        assertEquals("静安区体育中心", text(info, R.id.tv_location));
        assertEquals("50", text(info, R.id.tv_cost));
    }
}
