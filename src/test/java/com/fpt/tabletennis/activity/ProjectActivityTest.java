/*
 * Checks the paged activity list in ProjectActivity, which is reached from the home screen. Each
 * pull-up loads the next page and appends it to the same list. A failed page leaves the list
 * unchanged, so the next pull asks for that page again. Counts include row 0 of the list, so rows
 * 1 to 5 hold page 1 and rows 6 and 7 hold page 2 of the seven seeded activities.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class ProjectActivityTest extends AppTestBase {

    @Test
    public void pullsLoadNextPagesUntilTheLast() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rl_activity);
        ProjectActivity screen = next(ProjectActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        // Six rows are row 0 plus the five activities of page 1.
        waitFor("page 1", () -> list.getCount() == 6);
        assertEquals("新年乒乓球嘉年华", name(list, 1));
        assertEquals("社区乒乓球联赛", name(list, 5));

        pullUp(screen);
        waitFor("page 2", () -> list.getCount() == 8);
        // Row 5 keeps its name after page 2 arrives, so the new page is appended and does not
        // replace the first.
        assertEquals("社区乒乓球联赛", name(list, 5));
        assertEquals("周末乒乓球友谊赛", name(list, 6));
        assertEquals("春季乒乓球公开赛", name(list, 7));

        pullUp(screen);
        // A third pull finds no more activities, so it only shows the end toast and the count
        // stays at 8.
        waitForToast("数据已加载完毕!");
        assertEquals(8, list.getCount());
    }

    @Test
    public void failedPagesEndTheRefreshAndAreAskedForAgain() throws Exception {
        ProjectActivity screen = start(ProjectActivity.class);
        PullToRefreshListView pull = screen.findViewById(R.id.pullToRefreshView);
        ListView list = pull.getRefreshableView();
        waitFor("page 1", () -> list.getCount() == 6);
        // page 2 answers a failure status, then the server fails
        server.answer("/match/releactlist", 200, "{\"status\":3}", 0);
        server.answer("/match/releactlist", 500, "{\"status\":500}", 0);
        // Each queued answer serves one pull. After each failure the refresh must still end and
        // the six rows must stay.
        for (int i = 0; i < 2; i++) {
            pullUp(screen);
            waitForRefreshEnd(screen);
            assertEquals(6, list.getCount());
        }
        assertEquals(View.VISIBLE, pull.getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rl_no_data).getVisibility());
        // After both failures the next pull still asks for page 2 and gets it, so a failed page is
        // not skipped.
        pullUp(screen);
        waitFor("page 2", () -> list.getCount() == 8);

        server.fail("/match/releactlist");
        // When a new screen's first page fails, the empty view is shown and the list is hidden.
        ProjectActivity empty = start(ProjectActivity.class);
        waitFor("no data", () -> empty.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.pullToRefreshView).getVisibility());
    }

    /**
     * Builds the row view straight from the adapter, with no layout pass, and reads its activity
     * name.
     */
    private static String name(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.tv_competition_name)).getText().toString();
    }
}
