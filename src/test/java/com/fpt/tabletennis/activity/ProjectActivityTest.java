package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.time.Duration;

public class ProjectActivityTest extends AppTestBase {

    @Test
    public void pullsLoadNextPagesUntilTheLast() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rl_activity);
        ProjectActivity screen = next(ProjectActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        waitFor("page 1", () -> list.getCount() == 6);
        assertEquals("新年乒乓球嘉年华", name(list, 1));
        assertEquals("社区乒乓球联赛", name(list, 5));

        pullUp(screen);
        waitFor("page 2", () -> list.getCount() == 8);
        assertEquals("社区乒乓球联赛", name(list, 5));
        assertEquals("周末乒乓球友谊赛", name(list, 6));
        assertEquals("春季乒乓球公开赛", name(list, 7));

        pullUp(screen);
        waitForToast("数据已加载完毕!");
        assertEquals(8, list.getCount());
    }

    @Test
    public void failedPageAnswersEndTheRefresh() throws Exception {
        ProjectActivity screen = start(ProjectActivity.class);
        PullToRefreshListView pull = screen.findViewById(R.id.pullToRefreshView);
        ListView list = pull.getRefreshableView();
        waitFor("page 1", () -> list.getCount() == 6);
        server.fail("/match/releactlist");
        pullUp(screen);
        waitFor("the refresh to end", () -> pull.getChildAt(2).getVisibility() == View.GONE);
        assertEquals(6, list.getCount());
        assertEquals(View.VISIBLE, pull.getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rl_no_data).getVisibility());

        ProjectActivity empty = start(ProjectActivity.class);
        waitFor("no data", () -> empty.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.pullToRefreshView).getVisibility());
    }

    private static String name(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.tv_competition_name)).getText().toString();
    }

    /** A finger dragging the list up past its end, then the 1 s the screen waits before loading. */
    private static void pullUp(ProjectActivity screen) {
        PullToRefreshListView pull = screen.findViewById(R.id.pullToRefreshView);
        ListView list = pull.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() - 20;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 300, 0));
        assertEquals("正在加载", ((TextView) pull.getChildAt(2)).getText().toString().split("\n")[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
